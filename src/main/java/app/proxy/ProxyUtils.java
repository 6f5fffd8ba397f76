/*
 * Builds interface proxies whose calls are forwarded by reflection to a target object, and checks
 * feature flags. newProxy pairs with forwardingHandler: the proxy is defined in this class's
 * loader, and each call reaches ForwardingHandler.invoke, which uses resolveMethod to find the
 * same interface and method through the target's own class loader and then invokes it on the
 * target.
 */
package app.proxy;

import android.os.Build;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

/** Utility class for creating proxies. */
public class ProxyUtils {

    public static <T> T newProxy(Class<T> viewInterface, InvocationHandler handler) {
        // A null handler yields a null proxy, so a null target passed through forwardingHandler
        // also ends in null here.
        if (handler == null) {
            return null;
        }
        return viewInterface.cast(Proxy.newProxyInstance(ProxyUtils.class.getClassLoader(),
                new Class[]{viewInterface}, handler));
    }

    /** Checks if a feature is enabled. */
    public static boolean isFlagEnabled(Collection<String> features, String flag) {
        // On eng and userdebug builds a flag named "dark" is also on when the set holds
        // "dark:dev"; other builds match only the exact name.
        if (isDebugBuild() && features.contains(flag + ":dev")) {
            // Force enable the flag.
            return true;
        }
        return features.contains(flag);
    }

    public static InvocationHandler forwardingHandler(Object activity) {
        if (activity == null) {
            return null;
        }
        return new ForwardingHandler(activity);
    }
    private static class ForwardingHandler implements InvocationHandler {
        private final Object mTarget;

        public ForwardingHandler(Object target) {
            mTarget = target;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            ClassLoader classLoader = mTarget.getClass().getClassLoader();
            try {
                Method realMethod = resolveMethod(method, classLoader);
                return realMethod.invoke(mTarget, args);
            } catch (InvocationTargetException e) {
                // Unwrapping hands the caller the exception the target method itself threw rather
                // than the reflection wrapper.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }

    /** Looks up the same method on the class of the same name as loaded by the given class loader. */
    public static Method resolveMethod(Method method, ClassLoader classLoader)
            throws ClassNotFoundException, NoSuchMethodException {
        // Loading with initialize true runs the class's static initializers in the target loader
        // if they have not run yet.
        Class<?> realClass = Class.forName(method.getDeclaringClass().getName(), /* initialize= */ true,
                classLoader);
        Class<?>[] parameterTypes = method.getParameterTypes();
        // getDeclaredMethod finds only methods declared directly on that class, matched by name
        // and the original parameter classes; a mismatch throws NoSuchMethodException.
        return realClass.getDeclaredMethod(method.getName(), parameterTypes);
    }

    private static boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
