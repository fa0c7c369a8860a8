package helpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Reflective calls shared by the page bridge, the ad adaptors and the mobile SDK. */
public final class MethodInvoker {

	private MethodInvoker() {
	}

	public static Object invoke(Method method, Object target, Object... args)
			throws IllegalAccessException, InvocationTargetException {
		return method.invoke(target, args);
	}
}
