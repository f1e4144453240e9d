package d.a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a JSON object into a bean whose public fields are named as its keys: numbers, booleans,
 * strings, nested beans and lists of them. Keys without a field are skipped.
 */
public class a_2 {

	public static <T> T a(String json, Class<T> type) throws JSONException, ReflectiveOperationException {
		return read(new JSONObject(json), type);
	}

	private static <T> T read(JSONObject json, Class<T> type) throws JSONException, ReflectiveOperationException {
		java.lang.reflect.Constructor<T> make = type.getDeclaredConstructor();
		make.setAccessible(true);
		T bean = make.newInstance();
		for (Field field : type.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())
					|| !json.has(field.getName()) || json.isNull(field.getName())) {
				continue;
			}
			field.set(bean, value(json.get(field.getName()), field.getType(), field.getGenericType()));
		}
		return bean;
	}

	private static Object value(Object raw, Class<?> type, Type generic) throws JSONException, ReflectiveOperationException {
		if (type == int.class || type == Integer.class) {
			return ((Number) raw).intValue();
		} else if (type == long.class || type == Long.class) {
			return ((Number) raw).longValue();
		} else if (type == double.class || type == Double.class) {
			return ((Number) raw).doubleValue();
		} else if (type == float.class || type == Float.class) {
			return ((Number) raw).floatValue();
		} else if (type == boolean.class || type == Boolean.class) {
			return raw;
		} else if (type == String.class) {
			return String.valueOf(raw);
		} else if (List.class.isAssignableFrom(type)) {
			Type item = generic instanceof ParameterizedType ? ((ParameterizedType) generic).getActualTypeArguments()[0]
					: Object.class;
			Class<?> itemClass = item instanceof Class ? (Class<?>) item : Object.class;
			JSONArray array = (JSONArray) raw;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.isNull(i) ? null : value(array.get(i), itemClass, item));
			}
			return list;
		} else if (raw instanceof JSONObject && type != Object.class) {
			return read((JSONObject) raw, type);
		}
		return raw;
	}
}
