/*
 * Keeps its own list of items and inflates every row from the one binding layout a subclass names;
 * each bind hands the row's holder, item and position to the subclass's convert.
 */
package com.ellevik.txaflyer.mvvm.view.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Rows of one binding layout, each filled by convert. */
public abstract class BaseRecyclerViewAdapter<T> extends RecyclerView.Adapter<BindingViewHolder> {
    private final Context mContext;
    private final List<T> mDatas = new ArrayList<>();

    public BaseRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    protected abstract int getItemLayoutId();

    protected abstract void convert(BindingViewHolder holder, T item, int position);

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BindingViewHolder(DataBindingUtil.inflate(LayoutInflater.from(mContext), getItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void addData(T item) {
        mDatas.add(item);
        // Only the new last position is announced, so rows already shown are not rebound; items
        // put straight into the list from getDatas, which is the adapter's own list, get no such
        // notice.
        notifyItemInserted(mDatas.size() - 1);
    }
}
