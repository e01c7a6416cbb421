// Replacement for the bigapple framework's ViewUtils, written from this app's callers.
package com.winupon.andframe.bigapple.ioc;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills the @InjectView and @InjectParamThis fields of an object (activity, fragment, holder) from a
 * root view. Fields of every class in the target's hierarchy are handled, up to the Android classes.
 */
public abstract class ViewUtils {

	public static void inject(Object target, View root) {
		Context context = target instanceof Context ? (Context) target : root.getContext();
		for (Class<?> c = target.getClass(); c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				InjectView injectView = field.getAnnotation(InjectView.class);
				if (injectView != null) {
					View view = root.findViewById(injectView.value());
					if (view != null) {
						setField(field, target, view);
					}
					continue;
				}
				InjectParamThis injectParamThis = field.getAnnotation(InjectParamThis.class);
				if (injectParamThis != null && getField(field, target) == null) {
					setField(field, target, newInstance(injectParamThis.value(), context));
				}
			}
		}
	}

	private static boolean isFrameworkClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("androidx.")
				|| c == Object.class;
	}

	private static Object newInstance(Class<?> type, Context context) {
		try {
			return type.getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			throw new RuntimeException("cannot create " + type.getName() + " with a Context", e);
		}
	}

	private static Object getField(Field field, Object target) {
		try {
			field.setAccessible(true);
			return field.get(Modifier.isStatic(field.getModifiers()) ? null : target);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static void setField(Field field, Object target, Object value) {
		try {
			field.setAccessible(true);
			field.set(Modifier.isStatic(field.getModifiers()) ? null : target, value);
		} catch (Exception e) {
			throw new RuntimeException("cannot inject " + field.getDeclaringClass().getName() + "." + field.getName()
					+ " with " + value.getClass().getName(), e);
		}
	}
}
