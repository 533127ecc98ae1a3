// Stand-in for the host platform: the result of an import's save, the ids that it stored.
package kd.bos.entity.api;

public class ApiResult {
	private final Object data;

	public ApiResult(Object data) {
		this.data = data;
	}
}
