/*
 * Sets up each screen in a fixed order. The content layout from getContentLayoutId is bound first,
 * then the view model class is read from the subclass's type arguments and fetched from a provider
 * scoped to this activity.
 */
package com.ellevik.txaflyer.mvvm.view.activity;

import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.ellevik.txaflyer.utils.ToastUtil;

import java.lang.reflect.ParameterizedType;

/** Binds the content layout and gets the view model named by the subclass's first type argument. */
public abstract class BaseActivity<VM extends AndroidViewModel, B extends ViewDataBinding> extends FragmentActivity {
    protected VM viewModel;
    protected B binding;

    public abstract int getContentLayoutId();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastUtil.init(this);
        binding = DataBindingUtil.setContentView(this, getContentLayoutId());
        // This reads the first type argument of the direct superclass, so a subclass must extend
        // BaseActivity directly with concrete types, or the cast fails.
        Class<VM> viewModelClass = (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(viewModelClass);
    }
}
