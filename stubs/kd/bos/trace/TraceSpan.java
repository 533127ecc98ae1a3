// Stand-in for the host platform: a trace span, which records nothing.
package kd.bos.trace;

public class TraceSpan implements AutoCloseable {
	@Override
	public void close() {
	}
}
