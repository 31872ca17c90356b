/*
 * Forwards each message, and the Throwable where one is given, to the android.util.Log method of
 * the same level. The tag is a fixed application prefix followed by className, so a caller passing
 * "NfcUtil" logs under prefix plus "NfcUtil". Filtering on the prefix alone then shows all of the
 * application's output.
 */
package org.mf.advancednfcsystem.util;

import android.util.Log;

/**
 * Classe Wrapper che include una serie di metodi che consentono di effettuare
 * le stampe utilizzando l'insieme delle funzionalità fornite dalla classe Log
 * di Android. Il funzionamento è analogo a quello di Log, l'unica differenza
 * è che al Tag passato viene automaticamente aggiunto il prefisso
 * "AdvancedNFCSystem - " per identificare che il messaggio appartiene all'applicazione.
 */
public class MLog {

    public static void d(String className, String msg) {
        Log.d("AdvancedNFCSystem - " + className, msg);
    }

    public static void d(String className, String msg, Throwable tr) {
        Log.d("AdvancedNFCSystem - " + className, msg, tr);
    }

    public static void v(String className, String msg) {
        Log.v("AdvancedNFCSystem - " + className, msg);
    }

    public static void v(String className, String msg, Throwable tr) {
        Log.v("AdvancedNFCSystem - " + className, msg, tr);
    }

    public static void i(String className, String msg) {
        Log.i("AdvancedNFCSystem - " + className, msg);
    }

    public static void i(String className, String msg, Throwable tr) {
        Log.i("AdvancedNFCSystem - " + className, msg, tr);
    }

    public static void w(String className, String msg) {
        Log.w("AdvancedNFCSystem - " + className, msg);
    }

    /**
     * There is no message text here, so Log.w records only the Throwable and its stack trace.
     */
    public static void w(String className, Throwable tr) {
        Log.w("AdvancedNFCSystem - " + className, tr);
    }

    public static void w(String className, String msg, Throwable tr) {
        Log.w("AdvancedNFCSystem - " + className, msg, tr);
    }

    /**
     * wtf reports a condition that should never happen, and the platform can handle it more
     * severely than an ordinary error log. Use it only for such cases.
     */
    public static void wtf(String className, String msg) {
        Log.wtf("AdvancedNFCSystem - " + className, msg);
    }

    public static void wtf(String className, Throwable tr) {
        Log.wtf("AdvancedNFCSystem - " + className, tr);
    }

    public static void wtf(String className, String msg, Throwable tr) {
        Log.wtf("AdvancedNFCSystem - " + className, msg, tr);
    }

    /**
     * Error level. NfcUtil.write uses it to report a message larger than the tag's capacity.
     */
    public static void e(String className, String msg) {
        Log.e("AdvancedNFCSystem - " + className, msg);
    }

    public static void e(String className, String msg, Throwable tr) {
        Log.e("AdvancedNFCSystem - " + className, msg, tr);
    }
}
