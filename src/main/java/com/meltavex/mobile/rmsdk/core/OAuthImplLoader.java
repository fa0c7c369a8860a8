/*
 * Registers OAuth-based auth and bean-request implementations on an RMConnectCenter, loaded by
 * class name at run time, but only into slots the center reports as empty. Each slot has its own
 * has...Impl() check and its own try block, so a missing class for one does not stop the other. A
 * slot already filled before this call keeps its implementation.
 */
package com.meltavex.mobile.rmsdk.core;

import android.content.Context;

import com.meltavex.mobile.rmsdk.core.interfaces.AuthInterface;
import com.meltavex.mobile.rmsdk.core.interfaces.BeanRequestInterface;

import java.lang.reflect.Method;

/**
 * connect center 外部加载默认实现 oauth，
 * 
 * 外部使用 oauth 的方式，注入实现类 {@link #load(Context, RMConnectCenter)}
 * 
 **/
public class OAuthImplLoader {

    /**
     * oauth 加载实现类
     * 
     * @param context
     * @param connectCenter
     */
    public static final void load(Context context, RMConnectCenter connectCenter) {
        // 判断是否有其它以前注入的实现类，类似 auth
        // 当外部注入了 auth 实现类，则不使用 oauth 的实现类
        if (!connectCenter.hasAuthImpl()) {
            try {
                // 反射 AuthInterface 的实现类，并注入到 RMConnectCenter
                Class<?> cls = Class
                        .forName("com.meltavex.mobile.rmsdk.oauthimpl.auth.AuthImpl");
                Method method = null;
                method = cls.getDeclaredMethod("getInstance", Context.class);
                Object object = method.invoke(
                        null, new Object[] {
                                context
                        });
                // The auth type is recorded as "OAuth" only after setAuthImpl has run. Any earlier
                // exception jumps to the catch and leaves the type unchanged.
                connectCenter.setAuthImpl((AuthInterface) object);
                // 设置认证的方式是：OAuth
                AccessTokenManager.getInstance(context).setAuthType("OAuth");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This check is independent of the auth one, so a center that already has auth but no
        // bean-request implementation still gets the OAuth bean-request class.
        if (!connectCenter.hasBeanRequestImpl()) {
            try {
                // 反射 BeanRequestInterface 的实现类，并注入到 RMConnectCenter
                Class<?> cls = Class
                        .forName("com.meltavex.mobile.rmsdk.oauthimpl.beanrequest.BeanRequestImpl");
                Method method = null;
                method = cls.getDeclaredMethod("getInstance", Context.class);
                Object object = method.invoke(
                        null, new Object[] {
                                context
                        });

                connectCenter
                        .setBeanRequestImpl((BeanRequestInterface) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
