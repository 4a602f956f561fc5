/*
 * Holds a process-wide name-to-object registry in one static instance backed by a
 * ConcurrentHashMap; inject stores an object under a name and getBean looks it up, with no
 * creation or lifecycle handling.
 */
package com.zalsabex.oauth2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务工厂类
 */
public class ServiceFactory {

    /** 上下文数据 */
    private Map<String, Object> context = new ConcurrentHashMap<>();
    /** 单例对象 */
    private static final ServiceFactory INSTANCE = new ServiceFactory();

    /**
     * 按名称获取Bean对象
     */
    public static Object getBean(String name) {
        return INSTANCE.context.get(name);
    }

    /**
     * 按名称和类型获取Bean对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(String name, Class<T> type) {
        // The cast is unchecked, so a mismatched type fails at the caller's assignment, not here.
        return (T) getBean(name);
    }

    /**
     * 注入Bean对象
     */
    public static void inject(String name, Object value) {
        INSTANCE.context.put(name, value);
    }
}
