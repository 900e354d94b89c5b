/*
 * Wraps a layout's root view with no fields or data, only passing its arguments to
 * ViewDataBinding.
 */
package com.ellevik.txaflyer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public class ItemGpsBinding extends ViewDataBinding {
    public ItemGpsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
