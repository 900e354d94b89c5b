/*
 * Static toast helper: init must run first to keep the application context that every short toast
 * then uses.
 */
package com.ellevik.txaflyer.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void showToastShort(String text) {
        Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
    }
}
