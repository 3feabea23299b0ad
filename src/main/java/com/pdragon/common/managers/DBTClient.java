/*
 * Caches one instance per class, created on the first request through the class's no-argument
 * constructor. The method is synchronized, so concurrent first calls all get the same instance.
 */
package com.pdragon.common.managers;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance of each manager class.
 */
public class DBTClient {
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    public static synchronized <T> T getManager(Class<T> managerClass) {
        Object manager = managers.get(managerClass);
        if (manager == null) {
            try {
                manager = managerClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A missing or failing constructor surfaces as IllegalArgumentException and
                // nothing is cached, so the next call tries again.
                throw new IllegalArgumentException("no manager " + managerClass.getName(), e);
            }
            managers.put(managerClass, manager);
        }
        return managerClass.cast(manager);
    }
}
