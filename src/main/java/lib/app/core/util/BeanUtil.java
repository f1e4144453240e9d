package lib.app.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Copies the values of one bean into another bean that has fields of the same names and types.
 */
public class BeanUtil {

	/**
	 * Copies every instance field that cls and its superclasses declare from source into the
	 * same-named field of target, where target has one of a type that takes the value.
	 */
	public static void copyFields(Object source, Object target, Class<?> cls) throws IllegalAccessException {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field from : c.getDeclaredFields()) {
				if (Modifier.isStatic(from.getModifiers())) {
					continue;
				}
				Field to = findField(target.getClass(), from.getName());
				if (to == null || Modifier.isStatic(to.getModifiers()) || Modifier.isFinal(to.getModifiers())
						|| !to.getType().isAssignableFrom(from.getType())) {
					continue;
				}
				from.setAccessible(true);
				to.setAccessible(true);
				to.set(target, from.get(source));
			}
		}
	}

	private static Field findField(Class<?> cls, String name) {
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}
}
