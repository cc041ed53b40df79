package cn.renrotro.j2me.code;

final class Localizer {
	// Screen texts: a ".Main." key is read under the screen's own name
	static String lookup(AppBase screen, String key) {
		return ResourceManager.getProperty(StringUtil.replace(key, ".Main.", "." + screen.getScreenName() + "."));
	}

	static String lookupAlt(AppBase screen, String key) {
		return ResourceManager.getProperty(key);
	}
}
