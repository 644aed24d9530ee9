/*
 * Calls a public method by name through reflection, for APIs not present on every system level.
 */
package cn.jiguang.compat;

import java.lang.reflect.Method;

/**
 * 反射调用新版系统才有的方法
 */
public final class AlarmCompat {

    public static Object invokeMethod(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            // Only the name and argument count are matched, not the types. Among overloads with
            // equal counts, whichever getMethods lists first is invoked. Exceptions from invoke
            // propagate.
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
