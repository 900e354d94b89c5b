/*
 * Row holder that keeps the data binding whose root view became the holder's item view, so
 * adapters can reach the bound views.
 */
package com.ellevik.txaflyer.mvvm.view.adapter;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BindingViewHolder extends RecyclerView.ViewHolder {
    public final ViewDataBinding dataBinding;

    public BindingViewHolder(ViewDataBinding dataBinding) {
        super(dataBinding.getRoot());
        this.dataBinding = dataBinding;
    }

    public View getItemView() {
        return itemView;
    }
}
