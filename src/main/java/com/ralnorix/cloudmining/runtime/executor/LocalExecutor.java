/*
 * Runs a work in the current JVM by reflection: obj[0] names the work, and RouteUtils supplies a
 * base package pattern and the class name. That class's main is called with args, and failures are
 * printed, not rethrown.
 */
package com.ralnorix.cloudmining.runtime.executor;

import com.ralnorix.cloudmining.runtime.constants.RuntimeModel;
import com.ralnorix.cloudmining.runtime.utils.RouteUtils;

import java.lang.reflect.Method;

public class LocalExecutor extends Executor {
    @Override
    public void execute(Object[] obj, String[] args) {
        String workName = obj[0].toString();
        String basePackage = RouteUtils.getRouteTargetClassName("route.base.package");
        basePackage = String.format(basePackage, RuntimeModel.LOCAL_MODEL);
        String className = RouteUtils.getRouteTargetClassName("route.local." + workName);
        String fullClass = basePackage.concat(".").concat(className);
        try {
            Class<?> clazz = Class.forName(fullClass);
            Object target = clazz.newInstance();
            Method method = clazz.getDeclaredMethod("main", String[].class);
            method.setAccessible(true);
            // Wrapping args in Object[] passes the array as main's one parameter instead of
            // spreading its strings as separate arguments.
            method.invoke(target, new Object[] {args});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
