/*
 * Scans the com.base.nginx package for classes marked with AutoRegisterToCacheMap and creates each
 * one with its no-argument constructor. Those that implement ISaveInterface are recorded in the
 * caller's map under the key each instance builds.
 */
package com.base.annotation;

import com.base.utils.ClassScanner;
import com.base.utils.test.ISaveInterface;

import java.util.Map;
import java.util.Set;

public class AutoRegisterToCacheMapProcessor {

	public static void register(Map<String, Class> sNgxConfigMap) {
		Set<Class> scan = ClassScanner.scan("com.base.nginx", AutoRegisterToCacheMap.class);
		for (Class aClass : scan) {
			System.out.println(aClass);
			Object object = null;
			try {
				// If a class cannot be created, its stack trace is printed and the loop moves on
				// to the next class.
				object = aClass.newInstance();
				if(object instanceof ISaveInterface) {
					ISaveInterface obj=(ISaveInterface)object;
					// Only the class is stored and the instance is dropped; a repeated key
					// overwrites the earlier class.
					sNgxConfigMap.put(obj.createKeyValue(),obj.getClass());
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
