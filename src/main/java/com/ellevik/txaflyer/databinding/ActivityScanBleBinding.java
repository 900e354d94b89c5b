/*
 * Wraps a layout's root view, adds no view fields or data, and just passes its arguments to
 * ViewDataBinding.
 */
package com.ellevik.txaflyer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public class ActivityScanBleBinding extends ViewDataBinding {
    public ActivityScanBleBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
