// Stand-in for the host platform: what an operation reports of one record.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
	Object getPkValue();

	String getTitle();

	String getMessage();
}
