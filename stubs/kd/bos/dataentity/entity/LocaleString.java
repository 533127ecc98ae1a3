// Stand-in for the host platform: the values of a locale text by language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
	private static final long serialVersionUID = 1L;

	public LocaleString(String zhCN) {
		put("zh_CN", zhCN);
	}

	@Override
	public String getLocaleValue() {
		return get("zh_CN");
	}

	@Override
	public void setLocaleValue(String value) {
		put("zh_CN", value);
	}

	@Override
	public String getLocaleValue_zh_CN() {
		return get("zh_CN");
	}

	@Override
	public void setLocaleValue_zh_CN(String value) {
		put("zh_CN", value);
	}

	@Override
	public String getLocaleValue_zh_TW() {
		return get("zh_TW");
	}

	@Override
	public void setLocaleValue_zh_TW(String value) {
		put("zh_TW", value);
	}

	@Override
	public String getLocaleValue_en() {
		return get("en");
	}

	@Override
	public void setLocaleValue_en(String value) {
		put("en", value);
	}
}
