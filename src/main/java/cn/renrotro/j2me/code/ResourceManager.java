/*
 * Process-wide string configuration. A lazily created instance reads a bundled UTF-8 properties
 * resource. loadConfig then adds entries from a semicolon-separated string of
 * section:key=value,... groups. getProperty returns base-table values with {@key} references
 * expanded, taking text from an override table filled by setProperty and from the base table. Keys
 * missing from the base table yield null, even when they are present as overrides.
 */
package cn.renrotro.j2me.code;

import java.io.InputStreamReader;
import java.util.Hashtable;

public class ResourceManager {
	private static ResourceManager instance = null;

	private Hashtable properties;
	private Hashtable overrides;
	/**
	 * Maps each section name to its raw comma-separated body; it is only written here.
	 */
	private Hashtable parsedProperties;

	public static ResourceManager getInstance() {
		if (ResourceManager.instance == null) {
			ResourceManager.instance = new ResourceManager();
		}
		return ResourceManager.instance;
	}

	public ResourceManager() {
		properties = new Hashtable();
		overrides = new Hashtable();
		parsedProperties = new Hashtable();
		// The bundled file loads first, so later loadConfig entries with the same key replace its
		// values.
		loadResource("/cn/renrotro/j2me/resource/resources.properties");
	}

	private String resolve(String key) {
		if (!properties.containsKey(key)) {
			System.out.println("Propertie key [" + key + "] is not exist");
			return null;
		}
		return expandReferences(properties.get(key).toString());
	}

	private void put(String key, String value) {
		overrides.put(key, value);
	}

	public static void setProperty(String key, String value) {
		getInstance().put(key, value);
	}

	public static String getProperty(String key) {
		return getInstance().resolve(key);
	}

	public void loadResource(String fileName) {
		readResource(fileName, "UTF-8");
	}

	public void readResource(String fileName, String encoding) {
		try {
			InputStreamReader is = new InputStreamReader(getClass()
					.getResourceAsStream(fileName), encoding);
			StringBuffer stringBuff = new StringBuffer();
			if (is != null) {
				int ch;
				while ((ch = is.read()) != -1) {
					stringBuff.append((char) ch);
				}
				is.close();
			}
			// Empty content leaves the tables unchanged.
			if (stringBuff.length() == 0) {
				return;
			}
			String content = stringBuff.toString();
			parseProperties(content, "\n");
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void parseProperties(String props, String sep) {
		String[] kvps = StringUtil.split(props, sep);
		storeEntries(kvps);
	}

	public void loadConfig(String content) {
		System.out.println(content);
		// For example, a:X=1,Y=2;b:Z=3 records sections a and b and stores X, Y and Z as
		// properties.
		String[] kps = StringUtil.split(content, ";");
		for (int i = 0; i < kps.length; i++) {
			String[] kv = StringUtil.split(kps[i], ":");
			parsedProperties.put(kv[0], kv[1]);
			parseProperties(kv[1], ",");
		}
	}

	private void storeEntries(String[] kvps) {
		for (int i = 0; i < kvps.length; i++) {
			String[] kvp = StringUtil.split(kvps[i], "=");
			// Entries without '=' are skipped; a literal backslash-n in a value becomes a newline.
			if (kvp.length < 2) {
				continue;
			}
			properties.put(kvp[0].trim(), StringUtil.replace(kvp[1].trim(),
					"\\n", "\n"));
		}
	}

	// Substitutes each {@key} reference with its override and property values
	private String expandReferences(String value) {
		int nextStart = 0;
		int refIndex = value.indexOf("{@");
		StringBuffer sb = new StringBuffer();
		// With property B=x, the value a{@B}c expands to axc. A key present in both tables
		// contributes both values, override first.
		for (; refIndex < value.length() && refIndex != -1; refIndex = value.indexOf("{@", nextStart++)) {
			sb.append(value.substring(nextStart, refIndex));
			// The nextStart++ in the loop update steps past this closing brace, so the next slice
			// starts after it.
			nextStart = value.indexOf("}", refIndex);
			String key = value.substring(refIndex + 2, nextStart);
			if (overrides.containsKey(key)) {
				sb.append(overrides.get(key));
			}
			if (properties.containsKey(key)) {
				sb.append(ResourceManager.getProperty(key));
			}
		}
		sb.append(value.substring(nextStart));
		return sb.toString();
	}
}
