/*
 * Holds the views of one parameter row and shows the name and current value of the ParamsData set
 * on it. The edit field and the two buttons are exposed as fields but are not bound here.
 */
package com.ellevik.txaflyer.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevik.txaflyer.R;
import com.ellevik.txaflyer.bluetooth.bean.ParamsData;

/** Binding of layout params_setting_item, as the data-binding compiler would write it. */
public class ParamsSettingItemBinding extends ViewDataBinding {
    public final TextView paramNameTv;
    public final TextView paramValueTv;
    public final EditText paramEt;
    public final Button settingBtn;
    public final Button resetBtn;
    private ParamsData mParamsData;

    public ParamsSettingItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        paramNameTv = root.findViewById(R.id.param_name_tv);
        paramValueTv = root.findViewById(R.id.param_value_tv);
        paramEt = root.findViewById(R.id.param_et);
        settingBtn = root.findViewById(R.id.setting_btn);
        resetBtn = root.findViewById(R.id.reset_btn);
    }

    public void setParamsData(ParamsData paramsData) {
        mParamsData = paramsData;
        requestRebind();
    }

    /**
     * mParamsData is read without a null check, so setParamsData must come before the first
     * binding pass; a value of 1.5f shows as 1.5.
     */
    @Override
    protected void executeBindings() {
        paramNameTv.setText(mParamsData.paramName);
        paramValueTv.setText(String.valueOf(mParamsData.value));
    }
}
