/*
 * Holds the views of the settings screen and the last received broadcast of each kind, and writes
 * those values into their text views. Each setter stores its bean and asks for a rebind. The
 * data-binding library then calls executeBindings, which rewrites the text of every group whose
 * bean is not null, so a group shows nothing new until its first broadcast.
 */
package com.ellevik.txaflyer.databinding;

import android.content.res.Resources;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevik.txaflyer.R;
import com.ellevik.txaflyer.bluetooth.bean.FoilBatteryInfo;
import com.ellevik.txaflyer.bluetooth.bean.FoilSystemStatus;
import com.ellevik.txaflyer.bluetooth.bean.HandleSystemStatus;
import com.ellevik.txaflyer.bluetooth.bean.SensorStatus;
import com.ellevik.txaflyer.bluetooth.bean.SignalBean;

/** Binding of layout activity_setting, as the data-binding compiler would write it. */
public class ActivitySettingBinding extends ViewDataBinding {
    /**
     * The layout root itself, which must be a LinearLayout or the constructor's cast fails.
     */
    public final LinearLayout viewRoot;
    public final TextView controlTargetTv;
    public final TextView firmwareInfoTv;
    public final TextView targetFirmwareVersion;
    public final Button getSoftwareInfoBtn;
    public final Button updateBtn;
    public final TextView tipsTitle;
    public final TextView upgradeTips;
    public final TextView foilBatteryVoltageTv;
    public final TextView foilBatteryLevelTv;
    public final TextView activationTimeTv;
    public final TextView motorTemperatureTv;
    public final TextView magnetStrengthTv;
    public final TextView handleBatteryLevelTv;
    public final TextView waterSensorTv;
    public final TextView angleSensorTv;
    public final TextView handleRssTv;
    public final TextView foilRssTv;
    public final RecyclerView paramsRecyclerView;
    /**
     * The latest decoded broadcasts, each null until the first one of its kind is set.
     */
    private SensorStatus mSensorData;
    private FoilBatteryInfo mFoilBatteryData;
    private SignalBean mSignalData;
    private HandleSystemStatus mHandlerSystemStatus;
    private FoilSystemStatus mFoilSystemStatus;

    public ActivitySettingBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        viewRoot = (LinearLayout) root;
        // Views are looked up by id in the given root; an id missing from the layout leaves its
        // field null.
        controlTargetTv = root.findViewById(R.id.control_target_tv);
        firmwareInfoTv = root.findViewById(R.id.firmware_info_tv);
        targetFirmwareVersion = root.findViewById(R.id.target_firmware_version);
        getSoftwareInfoBtn = root.findViewById(R.id.get_software_info_btn);
        updateBtn = root.findViewById(R.id.update_btn);
        tipsTitle = root.findViewById(R.id.tips_title);
        upgradeTips = root.findViewById(R.id.upgrade_tips);
        foilBatteryVoltageTv = root.findViewById(R.id.foil_battery_voltage_tv);
        foilBatteryLevelTv = root.findViewById(R.id.foil_battery_level_tv);
        activationTimeTv = root.findViewById(R.id.activation_time_tv);
        motorTemperatureTv = root.findViewById(R.id.motor_temperature_tv);
        magnetStrengthTv = root.findViewById(R.id.magnet_strength_tv);
        handleBatteryLevelTv = root.findViewById(R.id.handle_battery_level_tv);
        waterSensorTv = root.findViewById(R.id.water_sensor_tv);
        angleSensorTv = root.findViewById(R.id.angle_sensor_tv);
        handleRssTv = root.findViewById(R.id.handle_rss_tv);
        foilRssTv = root.findViewById(R.id.foil_rss_tv);
        paramsRecyclerView = root.findViewById(R.id.params_recycler_view);
    }

    /**
     * The setters only store the bean. requestRebind defers the text update, so several setters
     * called together lead to one pass of executeBindings.
     */
    public void setSensorData(SensorStatus sensorData) {
        mSensorData = sensorData;
        requestRebind();
    }

    public void setFoilBatteryData(FoilBatteryInfo foilBatteryData) {
        mFoilBatteryData = foilBatteryData;
        requestRebind();
    }

    public void setSignalData(SignalBean signalData) {
        mSignalData = signalData;
        requestRebind();
    }

    public void setHandlerSystemStatus(HandleSystemStatus handlerSystemStatus) {
        mHandlerSystemStatus = handlerSystemStatus;
        requestRebind();
    }

    public void setFoilSystemStatus(FoilSystemStatus foilSystemStatus) {
        mFoilSystemStatus = foilSystemStatus;
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        Resources res = getRoot().getResources();
        // A group is written only when its bean is set, and every pass rewrites all set groups,
        // not just the one that changed.
        if (mFoilBatteryData != null) {
            // The voltage is already scaled by FoilBatteryInfo, so a raw 252 tenths arrives here
            // as 25.2f.
            foilBatteryVoltageTv.setText(res.getString(R.string.foil_battery_voltage, mFoilBatteryData.getBattery_voltage()));
            foilBatteryLevelTv.setText(res.getString(R.string.foil_battery_level, mFoilBatteryData.getBattery_level()));
        }
        if (mFoilSystemStatus != null) {
            // The activation value is passed on as the raw day count, not as a date.
            activationTimeTv.setText(res.getString(R.string.activation_time, mFoilSystemStatus.getActivation_time()));
            // The motor temperature is a signed byte, so a raw 0xF6 shows as -10.
            motorTemperatureTv.setText(res.getString(R.string.motor_temperature, mFoilSystemStatus.getMotor_temperature()));
        }
        if (mHandlerSystemStatus != null) {
            magnetStrengthTv.setText(res.getString(R.string.magnet_strength, mHandlerSystemStatus.getAngle_sensor_magnet_strength()));
            handleBatteryLevelTv.setText(res.getString(R.string.handle_battery_level, mHandlerSystemStatus.getBattery_level()));
        }
        if (mSensorData != null) {
            // Both sensors show their raw codes as decoded, without mapping them to words.
            waterSensorTv.setText(res.getString(R.string.water_sensor, mSensorData.getWater_sensor()));
            angleSensorTv.setText(res.getString(R.string.angle_sensor, mSensorData.getAngle_sensor()));
        }
        if (mSignalData != null) {
            // Signal strengths are signed bytes, so a raw 0xB5 shows as -75.
            handleRssTv.setText(res.getString(R.string.handle_rss, mSignalData.getHandle_rss()));
            foilRssTv.setText(res.getString(R.string.foil_rss, mSignalData.getFoil_rss()));
        }
    }
}
