// Stand-in for the host platform: a text with a value per language; the current language is zh_CN.
package kd.bos.dataentity.entity;

public interface ILocaleString {
	String getLocaleValue();

	void setLocaleValue(String value);

	String getLocaleValue_zh_CN();

	void setLocaleValue_zh_CN(String value);

	String getLocaleValue_zh_TW();

	void setLocaleValue_zh_TW(String value);

	String getLocaleValue_en();

	void setLocaleValue_en(String value);
}
