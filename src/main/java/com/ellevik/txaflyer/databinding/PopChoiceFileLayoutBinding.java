/*
 * Holds the two views of the file-choice pop-up, a list and a cancel button, found by id in the
 * root; no data is bound here.
 */
package com.ellevik.txaflyer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.ellevik.txaflyer.R;

/** Binding of layout pop_choice_file_layout, as the data-binding compiler would write it. */
public class PopChoiceFileLayoutBinding extends ViewDataBinding {
    public final RecyclerView recyclerView;
    public final Button cancelBtn;

    public PopChoiceFileLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Either field stays null if its id is missing from the inflated layout.
        recyclerView = root.findViewById(R.id.recycler_view);
        cancelBtn = root.findViewById(R.id.cancel_btn);
    }
}
