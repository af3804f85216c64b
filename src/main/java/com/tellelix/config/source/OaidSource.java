/*
 * Obtains the device OAID from an optional identifier SDK, reached entirely through reflection,
 * and reports it through a ValueCallback. fetchOaid first delivers a value cached in shared
 * storage. Otherwise it finds a listener interface, sets up the helper's certificate when a native
 * library loaded, and calls InitSdk with a dynamic proxy of that listener. The proxy's handler
 * extracts and caches the OAID; failure paths report null instead.
 */
package com.tellelix.config.source;

import android.content.Context;
import android.text.TextUtils;

import com.tellelix.common.MidCache;
import com.tellelix.config.ValueSource;
import com.tellelix.log.MidLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class OaidSource implements ValueSource<String> {

    /**
     * Tried in order by loadNativeLibrary; the first that loads ends the search.
     */
    private static final String[] nativeLibs = {"msaoaidsec", "nllvm1632808251147706677", "nllvm1623827671"};
    /**
     * Tried in order by findSupplierClass; the first that resolves is the interface the proxy
     * implements.
     */
    private static final String[] supplierClasses = {"com.bun.miitmdid.interfaces.IIdentifierListener", "com.bun.supplier.IIdentifierListener", "com.bun.miitmdid.core.IIdentifierListener"};
    /**
     * Static, so one successful load covers every instance; initCert does work only when this is
     * true.
     */
    private static boolean libraryLoaded;
    private final Context context;
    private ValueSource.ValueCallback<String> callback;
    private boolean certInited = false;

    /**
     * Invoked through the proxy. The first non-null argument whose class declares a working
     * getOAID supplies the value, and a non-empty value is cached under the key fetchOaid reads.
     * If no argument yields a value, the callback receives null.
     */
    private final InvocationHandler handler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (callback == null) {
                return null;
            }
            for (Object idSupplier : args) {
                if (idSupplier != null) {
                    try {
                        String oaid = (String) idSupplier.getClass().getDeclaredMethod("getOAID").invoke(idSupplier);
                        MidLog.d("oaid idSupplier getOAID:" + oaid);
                        if (!TextUtils.isEmpty(oaid)) {
                            MidCache.putSharedString("mid.oaid.odfa", oaid);
                        }
                        callback.onResult(oaid);
                        return null;
                    } catch (NoSuchMethodException | SecurityException | IllegalAccessException | InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
            callback.onResult(null);
            return null;
        }
    };

    public OaidSource(Context context) {
        this.context = context;
    }

    private Object newProxy(ClassLoader cl, Class<?> clazz) {
        return Proxy.newProxyInstance(cl, new Class[]{clazz}, handler);
    }

    /**
     * Stops at the first native library that loads and sets libraryLoaded. Load failures are
     * Errors, hence the catch on Error. If none loads, it calls the static InitEntry on the older
     * JLibrary class when that class exists.
     */
    public static void loadNativeLibrary(Context context) {
        for (String lib : nativeLibs) {
            try {
                System.loadLibrary(lib);
                libraryLoaded = true;
                MidLog.d("oaid : 1.0.25 以上");
                return;
            } catch (Error error) {
                error.printStackTrace();
                MidLog.d(error.toString());
            }
        }
        MidLog.d("oaid : 1.0.25 及以下");
        try {
            Class<?> clazz = loadClass("com.bun.miitmdid.core.JLibrary");
            if (clazz != null) {
                clazz.getMethod("InitEntry", Context.class).invoke(null, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports null straight away when the helper class is missing, certificate setup fails or
     * anything throws. A return code other than 1008614 also reports null. That code adds no
     * report here and leaves the result to the handler.
     */
    private void initSdk(Context context, Class<?> supplierClass) {
        try {
            Class<?> helperClass = loadClass("com.bun.miitmdid.core.MdidSdkHelper");
            if (helperClass == null) {
                this.callback.onResult(null);
                return;
            }
            if (!this.initCert(helperClass, context)) {
                this.callback.onResult(null);
                return;
            }
            Method initSdk = helperClass.getDeclaredMethod("InitSdk", Context.class, boolean.class, supplierClass);
            initSdk.setAccessible(true);

            ClassLoader cl = callback.getClass().getClassLoader();
            int code = (int) initSdk.invoke(null, context, true, newProxy(cl, supplierClass));

            MidLog.d("oaid: code:" + code);

            if (code != 1008614) {
                this.callback.onResult(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MidLog.d("oaid error:" + e.toString());

            this.callback.onResult(null);
        }
    }

    /**
     * Runs InitCert at most once per instance, and only when a native library loaded; otherwise it
     * reports success. An exception leaves certInited false, so the caller reports null.
     */
    private boolean initCert(Class<?> helperClass, Context context) {
        if (libraryLoaded && !certInited) {
            try {
                Method initCert = helperClass.getDeclaredMethod("InitCert", Context.class, String.class);
                initCert.setAccessible(true);
                String cert = readCert(context);
                this.certInited = (boolean) initCert.invoke(null, context, cert);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return this.certInited;
        } else {
            return true;
        }
    }

    private static Class<?> findSupplierClass() {
        Class<?> clazz = null;

        for (String className : supplierClasses) {
            clazz = loadClass(className);
            if (clazz != null) {
                break;
            }
        }

        return clazz;

    }

    /**
     * Returns null instead of throwing. UnsatisfiedLinkError is an Error, which the Exception
     * catch would miss.
     */
    private static Class<?> loadClass(String className) {
        try {

            return Class.forName(className);

        } catch (UnsatisfiedLinkError err) {

            err.printStackTrace();

            MidLog.d(err.toString());

        } catch (Exception e) {

            e.printStackTrace();

            MidLog.d(e.toString());

        }
        return null;
    }

    /**
     * Reads the asset named after the package plus ".cert.pem", such as
     * "com.example.app.cert.pem", with a newline after each line. A missing or unreadable asset
     * yields "".
     */
    private static String readCert(Context context) {
        InputStream is;
        try {
            is = context.getAssets().open(context.getPackageName() + ".cert.pem");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Stores the callback for every later path. A non-empty cached OAID is delivered at once,
     * without the identifier SDK.
     */
    public void fetchOaid(ValueSource.ValueCallback<String> callback) {
        this.callback = callback;
        String oaid = MidCache.getSharedString("mid.oaid.odfa");
        if (!TextUtils.isEmpty(oaid)) {
            this.callback.onResult(oaid);
        } else {
            initOaid(context);
        }
    }

    private void initOaid(Context context) {

        Class<?> supplierClass = findSupplierClass();
        if (supplierClass == null) {
            MidLog.d("oaid: No supported version found。");
            this.callback.onResult(null);
            return;
        }
        this.initSdk(context, supplierClass);
    }


    @Override
    public String load() {
        // Values come only through fetchOaid; load and lookup return null.
        return null;
    }

    @Override
    public String lookup(String key) {
        return null;
    }
}
