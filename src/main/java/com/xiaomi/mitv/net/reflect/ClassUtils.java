/*
 * Reflection helper that strips array levels from a class to reach its innermost element type.
 */
package com.xiaomi.mitv.net.reflect;

public final class ClassUtils {

	/**
	 * Example: int[][] gives int[] and then int. A class that is not an array returns itself, and
	 * a null argument returns null.
	 */
	@SuppressWarnings("rawtypes")
	public static Class<?> getComponentClass(Class<?> componentClazz) {
		Class<?> clazz = componentClazz;
		while (clazz != null) {
			if (!clazz.isArray()) {
				return clazz;
			}
			clazz = clazz.getComponentType();
		}

		return null;
	}

	@SuppressWarnings("rawtypes")
	private static boolean isSimpleType(Class<?> clazz) {
		return (clazz.isPrimitive() || clazz == Long.class
				|| clazz == Integer.class || clazz == Float.class
				|| clazz == Boolean.class || clazz == Double.class || clazz == String.class);
	}
}
