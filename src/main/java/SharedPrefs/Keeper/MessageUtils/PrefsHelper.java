/*
 * Stores typed values in one private preferences file through the application context, so callers
 * share the same file whatever context they pass. put chooses the storage type from the value's
 * runtime class. get converts a stored value back to the class of the default it is given, after
 * first checking for the map prefix. All the named put, get and save variants route through these
 * two methods.
 */
package SharedPrefs.Keeper.MessageUtils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SharedPreferences 读写：按值的类型存取，Map 以 JSON 文本保存。
 * 读取时按默认值的类型返回，调用方自行强转。
 */
public class PrefsHelper {

	public static final String FILE_NAME = "share_data";
	/**
	 * Marks a stored string as a serialized map, and get decodes any string that starts with it,
	 * even one that was saved as plain text.
	 */
	private static final String MAP_PREFIX = "map:";

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key. Types are tested in order, and an unlisted type such as a
	 * Double 1.5 is stored as the string "1.5".
	 */
	public static void put(Context context, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Map) {
			// 键可能不是字符串（如作品 id），按 Java 序列化保存以保留键值类型
			try {
				java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
				new java.io.ObjectOutputStream(bytes).writeObject(new HashMap((Map) value));
				editor.putString(key, MAP_PREFIX + android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP));
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
		} else {
			editor.putString(key, String.valueOf(value));
		}
		// apply updates the in-memory values at once and writes the file in the background.
		editor.apply();
	}

	/**
	 * getAll exposes the stored type before any conversion. A stored Integer 5 read with default
	 * 0L gives 5L, and a stored "abc" read with an Integer default gives the default.
	 */
	public static Object get(Context context, String key, Object defaultValue) {
		Object value = prefs(context).getAll().get(key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof String && ((String) value).startsWith(MAP_PREFIX)) {
			return toMap(((String) value).substring(MAP_PREFIX.length()));
		}
		if (defaultValue == null || defaultValue.getClass() == value.getClass()) {
			return value;
		}
		// 存入与读取的类型不同时按默认值的类型转换
		try {
			if (defaultValue instanceof String) {
				return String.valueOf(value);
			}
			if (defaultValue instanceof Integer) {
				return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
			}
			if (defaultValue instanceof Long) {
				return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
			}
			if (defaultValue instanceof Float) {
				return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString());
			}
			// Only the text "true", in any case, gives true, so a stored Integer 1 read with a
			// Boolean default gives false.
			if (defaultValue instanceof Boolean) {
				return Boolean.parseBoolean(value.toString());
			}
		} catch (NumberFormatException e) {
			return defaultValue;
		}
		// A default of any other class, such as Double, gets the stored value unchanged.
		return value;
	}

	/**
	 * Text that does not start with "{" is Base64-decoded and deserialized, and text that does is
	 * parsed as a JSON object with string keys. Any failure yields an empty or partly filled map.
	 */
	private static HashMap<Object, Object> toMap(String json) {
		HashMap<Object, Object> map = new HashMap<>();
		try {
			if (!json.startsWith("{")) {
				return (HashMap<Object, Object>) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(android.util.Base64.decode(json, android.util.Base64.NO_WRAP))).readObject();
			}
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				map.put(k, object.get(k));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public static void save(Context context, String key, String value) {
		put(context, key, value);
	}

	public static void putValue(Context context, String key, Object value) {
		put(context, key, value);
	}

	public static void recordEvent(Context context, String key, String value) {
		put(context, key, value);
	}

	public static void putInt(Context context, String key, int value) {
		put(context, key, value);
	}

	public static void putString(Context context, String key, String value) {
		put(context, key, value);
	}

	public static void putLong(Context context, String key, long value) {
		put(context, key, value);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		put(context, key, value);
	}

	public static Object getInt(Context context, String key, int defaultValue) {
		return get(context, key, defaultValue);
	}

	public static Object getString(Context context, String key, String defaultValue) {
		return get(context, key, defaultValue);
	}

	public static Object getLong(Context context, String key, long defaultValue) {
		return get(context, key, defaultValue);
	}

	public static Object getBoolean(Context context, String key, Boolean defaultValue) {
		return get(context, key, defaultValue);
	}

	public static void remove(Context context, String key) {
		prefs(context).edit().remove(key).apply();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().apply();
	}
}
