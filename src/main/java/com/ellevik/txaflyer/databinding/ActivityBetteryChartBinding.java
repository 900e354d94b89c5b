/*
 * Wraps a layout's root view with no view fields or bound data, only handing its arguments to
 * ViewDataBinding.
 */
package com.ellevik.txaflyer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public class ActivityBetteryChartBinding extends ViewDataBinding {
    public ActivityBetteryChartBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
