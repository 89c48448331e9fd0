/*
 * Instantiates ad adapter classes named by line items through reflection, caching each loaded
 * Class by name. Both public methods are synchronized, which also serializes every access to the
 * shared cache through loadClass. Any failure is printed and turned into a null result.
 */
package com.we.sdk.core.internal.factory;

import android.content.Context;

import com.we.sdk.core.api.model.ILineItem;
import com.we.sdk.core.internal.adbase.AdWrapper;
import com.we.sdk.core.internal.adbase.NativeAdAdapter;
import com.we.sdk.core.internal.adconfig.LineItem;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class AdAdapterFactory {

    private static HashMap<String, Class<?>> classCache = new HashMap<String, Class<?>>();

    public static synchronized AdWrapper createAdapter(Context context, LineItem item) {

        Class cls = loadClass(item.getClassName());
        if (cls != null) {
            try {
                // Only a public constructor taking exactly (Context, ILineItem) matches; a class
                // without one, or one not assignable to AdWrapper, ends in the catch and yields
                // null.
                Constructor cons = cls.getConstructor(
                        new Class[]{Context.class, ILineItem.class});
                return (AdWrapper) cons.newInstance(new Object[]{context, item});
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static synchronized NativeAdAdapter createNativeAdAdapter(Context context, LineItem item, int adCount) {
        Class cls = loadClass(item.getClassName());
        if (cls != null) {
            try {
                // Native adapters need a public (Context, ILineItem, int) constructor; adCount is
                // boxed to Integer for newInstance.
                Constructor cons = cls.getConstructor(
                        new Class[]{Context.class, ILineItem.class, int.class});
                return (NativeAdAdapter) cons.newInstance(new Object[]{context, item, adCount});
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private static Class<?> loadClass(String className) {
        Class cls = classCache.get(className);
        if (cls == null) {
            try {
                cls = Class.forName(className);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            // Failed lookups aren't cached, so the same name is retried on every call.
            if (cls != null) {
                classCache.put(className, cls);
            }
        }

        return cls;
    }
}
