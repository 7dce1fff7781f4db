/*
 * isEnabled asks the plugin loader whether the plugin is present. invokeVoid and invokeWithDefault
 * call a static method found by class and method name, and turn any Throwable into a log line and
 * a default value. createProxy builds a java.lang.reflect.Proxy for a named plugin interface and
 * forwards each mapped call to a renamed instance method of the caller's listener. Both paths go
 * through call, which picks methods by name, argument count and static-ness.
 */
package com.ads.bridge;

import android.util.Log;

import com.vznbw.urozv.bvcuw.pq.pq.loader.PluginLoader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * Reaches the ad plugin's static methods and listener interfaces by name.
 */
public final class ReflectInvoker {

    private static final String TAG = "ReflectInvoker";

    /**
     * 广告插件是否已加载
     */
    public static boolean isEnabled() {
        return PluginLoader.isLoaded();
    }

    /**
     * 生成插件监听接口的代理：接口方法 m 转给 listener 中名为 nameMap.get(m) 的方法
     */
    public static Object createProxy(final Object listener, String interfaceName, final Map<String, String> nameMap) {
        // A null listener yields no proxy and no class lookup.
        if (listener == null) {
            return null;
        }
        try {
            Class<?> type = Class.forName(interfaceName);
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Interface methods with no entry in nameMap are ignored and return null.
                    String target = nameMap.get(method.getName());
                    if (target == null) {
                        return null;
                    }
                    // Looks up the target on the listener's runtime class, so any public method of
                    // that class, inherited ones included, can receive the call.
                    return call(listener.getClass(), listener, target, args);
                }
            });
        } catch (Throwable e) {
            Log.w(TAG, "createProxy " + interfaceName, e);
            return null;
        }
    }

    public static void invokeVoid(String className, String methodName, Object[] args) {
        // A null default means a failed call is simply logged and dropped.
        invokeWithDefault(className, methodName, null, args);
    }

    /**
     * 调用静态方法并返回其结果；类或方法不可达、调用失败时返回 defaultValue
     */
    @SuppressWarnings("unchecked")
    public static <T> T invokeWithDefault(String className, String methodName, T defaultValue, Object[] args) {
        try {
            return (T) call(Class.forName(className), null, methodName, args);
        } catch (Throwable e) {
            Log.w(TAG, "invoke " + className + "." + methodName, e);
            return defaultValue;
        }
    }

    /**
     * Calls the public method of that name whose parameters take the arguments: a static one when
     * target is null, else one of target's.
     */
    private static Object call(Class<?> type, Object target, String name, Object[] args) throws Exception {
        // A null args array is treated as a call with no arguments.
        int count = args == null ? 0 : args.length;
        // getMethods lists public methods, inherited ones included, in no fixed order, so when
        // several overloads accept the arguments the one chosen is not fixed.
        for (Method method : type.getMethods()) {
            // A null target allows only static methods and a non-null target only instance
            // methods.
            if (method.getName().equals(name) && method.getParameterTypes().length == count
                    && Modifier.isStatic(method.getModifiers()) == (target == null)) {
                // Needed when the declaring class is not public, such as a private inner listener
                // class, whose public methods would otherwise refuse reflective calls.
                method.setAccessible(true);
                try {
                    // Example: Integer.valueOf with {"42"} matches valueOf(int) and
                    // valueOf(String). The int one throws IllegalArgumentException for a String,
                    // the loop moves on, and valueOf(String) returns 42.
                    return method.invoke(target, args);
                } catch (IllegalArgumentException e) {
                    // the arguments fit another overload
                }
            }
        }
        // Reached when no candidate accepted the arguments; both public entry points catch this
        // and fall back.
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
