package com.cyterix.allinone.base.core;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Calls a public method by class and method name, so a module can reach another without a
 * compile-time link.
 */
public class Reflector {

	/**
	 * The parameter types must match the method's declared types exactly. A static method is
	 * called without an instance; for an instance method the class is built with its public no-arg
	 * constructor.
	 * 
	 * @return the method's return value, or null for a void method
	 */
	public static Object invokeMethod(String className, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
		Class<?> targetClass = Class.forName(className);
		// getMethod finds only public methods, inherited ones included. A primitive parameter must
		// be given as int.class, not Integer.class.
		Method method = targetClass.getMethod(methodName, paramTypes);

		Object target = null;
		if (!Modifier.isStatic(method.getModifiers())) {
			// A new instance is made on every call, so no state carries over from one call to the
			// next.
			target = targetClass.getConstructor().newInstance();
		}
		return method.invoke(target, args);
	}
}
