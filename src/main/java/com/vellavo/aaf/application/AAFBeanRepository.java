/*
 * Holds one instance per class key, and lookups match the exact key only, so a bean is found by
 * the class it was stored under and not by a supertype.
 */
package com.vellavo.aaf.application;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class AAFBeanRepository extends Application {
    private Map<Class, Object> beans;

    public AAFBeanRepository() {
        super();
        beans = new HashMap<>();
    }

    public <T> T getBean(Class<T> requiredType) {
        return (T)beans.get(requiredType);
    }

    public void putBean(Object bean) {
        beans.put(bean.getClass(), bean);
    }

    public <T> void putBean(Class<T> type, T bean) {
        beans.put(type, bean);
    }
}
