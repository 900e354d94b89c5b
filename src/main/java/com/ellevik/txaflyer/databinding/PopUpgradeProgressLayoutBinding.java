/*
 * Holds the two views of the upgrade-progress pop-up, an icon and a progress bar, found by id in
 * the root; no data is bound here.
 */
package com.ellevik.txaflyer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ellevik.txaflyer.R;

/** Binding of layout pop_upgrade_progress_layout, as the data-binding compiler would write it. */
public class PopUpgradeProgressLayoutBinding extends ViewDataBinding {
    public final ImageView deviceIcon;
    public final ProgressBar progressBar;

    public PopUpgradeProgressLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Either field stays null if its id is missing from the inflated layout.
        deviceIcon = root.findViewById(R.id.device_icon);
        progressBar = root.findViewById(R.id.progress_bar);
    }
}
