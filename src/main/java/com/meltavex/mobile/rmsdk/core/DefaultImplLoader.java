/*
 * Wires four core service implementations into an RMConnectCenter by loading concrete classes by
 * name at run time, so this class never references them at compile time. HttpClient, Auth and
 * BeanRequest instances come from a static getInstance(Context) factory, and ErrorHandler from a
 * public constructor taking Context. Each lookup sits in its own try block, so a missing class,
 * missing method or failed cast skips only that setter while the rest still run.
 */
package com.meltavex.mobile.rmsdk.core;

import android.content.Context;

import com.meltavex.mobile.rmsdk.core.interfaces.AuthInterface;
import com.meltavex.mobile.rmsdk.core.interfaces.BeanRequestInterface;
import com.meltavex.mobile.rmsdk.core.interfaces.ErrorHandlerInterface;
import com.meltavex.mobile.rmsdk.core.interfaces.HttpClientInterface;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class DefaultImplLoader {

    /**
     * 加载默认的实现类
     * 
     * @param context
     * @param connectCenter
     */
    public static final void load(Context context, RMConnectCenter connectCenter) {
        try {
            // 反射 HttpClient的实现类，并注入到 RMConnectCenter
            Class<?> cls = Class
                    .forName("com.meltavex.mobile.rmsdk.coreimpl.httpclient.HttpClientImpl");

            Method method = null;
            method = cls.getDeclaredMethod("getInstance", Context.class);
            // Invoking with a null receiver works only because getInstance is static. A non-static
            // method would throw, and the exception is caught below.
            Object object = method.invoke(
                    null, new Object[] {
                            context
                    });
            // If the object does not implement HttpClientInterface, the cast throws
            // ClassCastException, which is handled by the same catch as a missing class.
            connectCenter.setHttpClientImpl((HttpClientInterface) object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // 反射 AuthInterface 的实现类，并注入到 RMConnectCenter
            Class<?> cls = Class
                    .forName("com.meltavex.mobile.rmsdk.coreimpl.auth.AuthImpl");
            Method method = null;
            method = cls.getDeclaredMethod("getInstance", Context.class);
            Object object = method.invoke(
                    null, new Object[] {
                            context
                    });
            // Exceptions in this block and the bean-request block are caught without printing, so
            // a missing class leaves that implementation unset with no output.
            connectCenter.setAuthImpl((AuthInterface) object);
        } catch (Exception e) {
        }

        try {
            // 反射 BeanRequestInterface 的实现类，并注入到 RMConnectCenter
            Class<?> cls = Class
                    .forName("com.meltavex.mobile.rmsdk.coreimpl.beanrequest.BeanRequestImpl");
            Method method = null;
            method = cls.getDeclaredMethod("getInstance", Context.class);
            Object object = method.invoke(
                    null, new Object[] {
                            context
                    });

            connectCenter.setBeanRequestImpl((BeanRequestInterface) object);
        } catch (Exception e) {
        }

        try {
            // 反射 ErrorHandler 的实现类，并注入到 RMConnectCenter
            Class<?> cls = Class
                    .forName("com.meltavex.mobile.rmsdk.coreimpl.errorhandler.ErrorHandlerImpl");

            // getConstructor finds only a public constructor taking exactly one Context parameter.
            // Anything else throws NoSuchMethodException into the catch.
            Constructor<?> constructor = cls.getConstructor(Context.class);
            Object obj = constructor.newInstance(context);
            connectCenter.setErrorHandlerImpl((ErrorHandlerInterface) obj);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
