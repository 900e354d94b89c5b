/*
 * Wraps a layout's root view without view fields or data, passing its arguments straight to
 * ViewDataBinding.
 */
package com.ellevik.txaflyer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public class ActivityGpsBinding extends ViewDataBinding {
    public ActivityGpsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
