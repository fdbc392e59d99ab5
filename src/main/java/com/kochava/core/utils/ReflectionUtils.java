package com.kochava.core.utils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Class for reflection support.
 */
@AnyThread
public final class ReflectionUtils
{
	/**
	 * Determines if the named class exists.
	 * @param named The fully qualified name.
	 * @return {@code true} if the named class could be loaded, {@code false} otherwise.
	 */
	public static boolean isClassAvailable(@NonNull final String named)
	{
		// Class.forName also runs the class's static initializers. Any Throwable counts as
		// unavailable, including ClassNotFoundException, LinkageError and
		// ExceptionInInitializerError. A loaded class always has a non-empty name, so success
		// means true.
		try {
			return !Class.forName(named).getName().isEmpty();
		} catch (Throwable ignore) {
			return false;
		}
	}

	/**
	 * Gets the value of a public field.
	 * @param sourceClass The class.
	 * @param fieldName The field name.
	 * @param instance The instance passed to {@link java.lang.reflect.Field#get(Object)}.
	 * @return An instance of the field type, {@code null} otherwise.
	 */
	@Nullable
	public static Object getFieldValue(@NonNull final Class<?> sourceClass, @NonNull final String fieldName, @Nullable final Object instance)
	{
		// getField finds only public fields, inherited ones included. For a static field the
		// instance is ignored. A missing field, a null instance for a non-static field, or a
		// stored null all give null.
		try {
			return sourceClass.getField(fieldName).get(instance);
		} catch (Throwable ignore) {}
		return null;
	}
}
