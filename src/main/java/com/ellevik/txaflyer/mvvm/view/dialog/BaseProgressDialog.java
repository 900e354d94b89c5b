/*
 * Dialog subclass whose only member passes the context to Dialog.
 */
package com.ellevik.txaflyer.mvvm.view.dialog;

import android.app.Dialog;
import android.content.Context;

public class BaseProgressDialog extends Dialog {
    public BaseProgressDialog(Context context) {
        super(context);
    }
}
