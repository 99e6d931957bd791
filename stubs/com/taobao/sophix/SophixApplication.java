package com.taobao.sophix;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the hot-fix service's Application: it creates the class named by the nested
 * {@link SophixEntry} as the app's real Application, runs its attachBaseContext and onCreate, and
 * hands it every activity lifecycle event, so callbacks registered on it see the app's activities.
 */
public class SophixApplication extends Application {
    private Application realApplication;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        for (Class<?> nested : getClass().getDeclaredClasses()) {
            SophixEntry entry = nested.getAnnotation(SophixEntry.class);
            if (entry != null) {
                try {
                    realApplication = (Application) entry.value().getDeclaredConstructor().newInstance();
                    Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
                    attach.setAccessible(true);
                    attach.invoke(realApplication, base);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (realApplication == null) {
            return;
        }
        // onActivityXxx(...) here becomes the real application's dispatchActivityXxx(...).
        registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(
                getClassLoader(), new Class<?>[]{ActivityLifecycleCallbacks.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(realApplication, args);
                    }
                    if (method.getName().startsWith("onActivity")) {
                        try {
                            Method dispatch = Application.class.getDeclaredMethod(
                                    "dispatch" + method.getName().substring(2), method.getParameterTypes());
                            dispatch.setAccessible(true);
                            dispatch.invoke(realApplication, args);
                        } catch (NoSuchMethodException ignored) {
                            // this Android version has no such event
                        }
                    }
                    return null;
                }));
        realApplication.onCreate();
    }
}
