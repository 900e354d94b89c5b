/*
 * Shows the settings and firmware screen for one Bluetooth receiver, whose device and receiver id
 * arrive in the launch Intent built by gotoSettingActivity. onCreate hands both to
 * SettingViewModel, builds the popups and the parameter list, then subscribes to the view model's
 * LiveData streams, so screen updates flow from the view model into data-binding variables, the
 * list adapter or the upgrade popup. User actions go the other way: parameter edits, resets,
 * firmware queries and the upgrade button call view model methods. The receiver id picks the
 * handle or foil texts, firmware resource and icons, and the storage-permission outcome is passed
 * to the view model.
 */
package com.ellevik.txaflyer.mvvm.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ellevik.txaflyer.R;
import com.ellevik.txaflyer.bean.BluetoothOperatorBean;
import com.ellevik.txaflyer.bean.ResetDataBeanResult;
import com.ellevik.txaflyer.bluetooth.ConnectBluetoothHelper;
import com.ellevik.txaflyer.bluetooth.bean.FoilBatteryInfo;
import com.ellevik.txaflyer.bluetooth.bean.FoilSystemStatus;
import com.ellevik.txaflyer.bluetooth.bean.HandleSystemStatus;
import com.ellevik.txaflyer.bluetooth.bean.ParamsData;
import com.ellevik.txaflyer.bluetooth.bean.SensorStatus;
import com.ellevik.txaflyer.bluetooth.bean.SignalBean;
import com.ellevik.txaflyer.bluetooth.bean.UpgradeBean;
import com.ellevik.txaflyer.databinding.ActivitySettingBinding;
import com.ellevik.txaflyer.databinding.ParamsSettingItemBinding;
import com.ellevik.txaflyer.databinding.PopChoiceFileLayoutBinding;
import com.ellevik.txaflyer.databinding.PopUpgradeProgressLayoutBinding;
import com.ellevik.txaflyer.mvvm.view.adapter.BaseRecyclerViewAdapter;
import com.ellevik.txaflyer.mvvm.view.adapter.BindingViewHolder;
import com.ellevik.txaflyer.mvvm.view.dialog.BaseProgressDialog;
import com.ellevik.txaflyer.mvvm.viewmodel.SettingViewModel;
import com.ellevik.txaflyer.utils.ToastUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity whose state lives mostly in the view model; the fields here hold only the popups, the
 * dialog, the adapter and the identity of the device being configured.
 */
public class SettingActivity extends BaseActivity<SettingViewModel, ActivitySettingBinding> {
    /**
     * Key for the BluetoothDevice, used both for the launch extra and for the saved-instance
     * bundle.
     */
    public static final String DEVICE_PARAM = "device";
    /**
     * Key for the receiver id; the launcher stores it as a byte, which is why onCreate reads it
     * with getByteExtra.
     */
    private static final String RECEIVER_ID = "receiverID";

    /**
     * Popup inflated from the choice-file layout; its binding is mChoiceDataBinding.
     */
    private PopupWindow mChoiceFilePopup;
    private PopUpgradeProgressLayoutBinding mUpgradeDataBinding;
    /**
     * Progress popup shown while an upgrade runs; mUpgradeDataBinding holds its progress bar and
     * device icon.
     */
    private PopupWindow mUpgradeProgressPopup;


    /**
     * Pulls the version part out of the firmware reply: either a V-prefixed version followed by a
     * yyyy-MM-dd HH:mm:ss timestamp, or a numeric version followed by a word, a day number, a
     * four-digit year and an HH:mm:ss time. When nothing matches, the firmware observer shows the
     * whole reply instead.
     */
    public static final Pattern pattern = Pattern.compile("V\\d.\\d \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}|\\d{1}.\\d{1,} \\w* \\d{1,} \\d{4} \\d{2}:\\d{2}:\\d{2}");

    private BluetoothDevice mDevice;

    /**
     * Receiver id from the Intent; 2 selects the handle texts and resources and 3 the foil ones.
     */
    private int mReceiverId;
    private PopChoiceFileLayoutBinding mChoiceDataBinding;
    private BaseProgressDialog mProgressDialog;
    private BaseRecyclerViewAdapter<ParamsData> mRecyclerAdapter;
    /**
     * Request code that onRequestPermissionsResult checks to recognise the storage request made in
     * requestPermission.
     */
    private static final int REQUEST_PERMISSION = 0x123;
    /**
     * Stays false until write-storage permission is known to be granted; its value is forwarded to
     * the view model through setWritable.
     */
    private boolean mCanWriteFile;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_setting;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are written only when a device is present, so a screen opened without a
        // device saves nothing extra.
        if (mDevice != null) {
            outState.putParcelable(DEVICE_PARAM, mDevice);
            outState.putInt(RECEIVER_ID, mReceiverId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            mDevice = getIntent().getParcelableExtra(DEVICE_PARAM);
            // A missing extra defaults to 2, so initView then takes the handle branch.
            mReceiverId = getIntent().getByteExtra(RECEIVER_ID, (byte) 2);
        }
        // Order matters: the view model must get its device before anything queries it, and
        // initView must run before initAdapter because initAdapter uses mChoiceDataBinding, which
        // initView creates.
        initViewModelData();
        initView();
        initAdapter();
        observeLiveData();
        requestPermission();
    }

    /**
     * Below Android M the permission is granted at install, so writing is allowed at once. On M
     * and later, when the permission is not yet held, this still calls setWritable(false)
     * immediately, and onRequestPermissionsResult reports again once the user answers.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            } else {
                mCanWriteFile = true;
            }
        } else {
            mCanWriteFile = true;
        }
        viewModel.setWritable(mCanWriteFile);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked; a denial or an
        // empty result leaves mCanWriteFile false, and that value is still passed to the view
        // model.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCanWriteFile = true;
            }
            viewModel.setWritable(mCanWriteFile);
        }
    }

    private void initAdapter() {
        // Binds each ParamsData row; because holders are recycled, visibility, button text and
        // click listeners are all set again on every bind so a row never keeps another item's
        // state.
        mRecyclerAdapter = new BaseRecyclerViewAdapter<ParamsData>(this) {
            @Override
            protected int getItemLayoutId() {
                return R.layout.params_setting_item;
            }

            @Override
            protected void convert(BindingViewHolder holder, final ParamsData item, int position) {
                if (item == null) {
                    return;
                }

                ParamsSettingItemBinding binding = (ParamsSettingItemBinding) holder.dataBinding;
                binding.setParamsData(item);

                // The activation-date parameter gets a special row: it is hidden and its reset
                // button writes a computed day count instead of resetting the value.
                if ("foil_system.activation_date".equals(item.paramName)) {
                    holder.getItemView().setVisibility(View.GONE);
                    binding.settingBtn.setVisibility(View.GONE);
                    binding.resetBtn.setText(R.string.input_active_time);
                    binding.resetBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Days elapsed since 2019-01-01 00:00:00
                            Calendar calendar = Calendar.getInstance();
                            // The current time is taken first because the same Calendar object is
                            // then moved back to the base day.
                            long nowMillis = calendar.getTimeInMillis();
                            // Hour, minute and second are zeroed so the count starts at local
                            // midnight.
                            calendar.set(Calendar.YEAR, 2019);
                            calendar.set(Calendar.MONTH, Calendar.JANUARY);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            long elapsedMillis = nowMillis - calendar.getTimeInMillis();
                            // Integer division keeps whole days only. Example: 10 days and 6 hours
                            // after the base midnight gives 10 × 86 400 000 + 21 600 000 ms, which
                            // divides to 10. The count goes into the edit field and to setParam
                            // under this row's index.
                            final int dayNum = (int) (elapsedMillis / (24 * 60 * 60 * 1000));
                            binding.paramEt.setText(dayNum + "");
                            viewModel.setParam(item.index, dayNum);
                        }
                    });
                } else {
                    // A holder may come back from the hidden activation-date row.
                    holder.getItemView().setVisibility(View.VISIBLE);
                    binding.settingBtn.setVisibility(View.INVISIBLE);
                    binding.resetBtn.setText(R.string.reset_value);
                    // Listeners are attached on every bind so each captures the current item and
                    // its index.
                    binding.settingBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String paramsData = binding.paramEt.getText().toString();
                            // An empty field sends nothing; otherwise the text is parsed as a
                            // float and sent under the row's index.
                            if (TextUtils.isEmpty(paramsData)) {
                                return;
                            }
                            viewModel.setParam(item.index, Float.parseFloat(paramsData));
                        }
                    });
                    binding.resetBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            viewModel.resetParams(item.index);
                        }
                    });
                }
            }
        };
        mChoiceDataBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.paramsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.paramsRecyclerView.setAdapter(mRecyclerAdapter);

    }

    /**
     * Last connection state string seen; it starts empty so that the first STATE_CONNECTED counts
     * as a new connection.
     */
    private String connectState = "";

    private void initViewModelData() {
        viewModel.setDeviceAndReceiverId(mDevice, mReceiverId);
        viewModel.connectState.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Firmware info and the parameter count are requested only on a change into
                // STATE_CONNECTED from empty, disconnected or connecting. Example: CONNECTING then
                // CONNECTED triggers one request; a second CONNECTED right after does not, because
                // connectState already holds CONNECTED.
                if ((TextUtils.isEmpty(connectState) || "STATE_DISCONNECTED".equals(connectState) || "STATE_CONNECTING".equals(connectState)) && "STATE_CONNECTED".equals(s)) {
                    // Newly connected: request firmware info and parameters
                    binding.firmwareInfoTv.setText("Requesting....");
                    viewModel.getFirmwareInfo();
                    viewModel.getParamsNum();
                }
                connectState = s;
            }
        });
    }

    private void initView() {
        // Inflated against viewRoot without attaching, so the layout params resolve while the
        // PopupWindow owns the view.
        View popChoiceFileView = getLayoutInflater().inflate(R.layout.pop_choice_file_layout, binding.viewRoot, false);
        mChoiceFilePopup = new PopupWindow(popChoiceFileView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mChoiceDataBinding = DataBindingUtil.bind(popChoiceFileView);
        mChoiceFilePopup.setContentView(popChoiceFileView);
        // Focusable and outside-touchable, so a touch outside closes this popup.
        mChoiceFilePopup.setFocusable(true);
        mChoiceFilePopup.setOutsideTouchable(true);

        View upgradeProgressView = getLayoutInflater().inflate(R.layout.pop_upgrade_progress_layout, binding.viewRoot, false);
        mUpgradeProgressPopup = new PopupWindow(upgradeProgressView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mUpgradeDataBinding = DataBindingUtil.bind(upgradeProgressView);
        // The upgrade popup ignores focus and outside touches, so it stays up until an upgrade
        // result dismisses it.
        mUpgradeProgressPopup.setFocusable(false);
        mUpgradeProgressPopup.setOutsideTouchable(false);
        mProgressDialog = new BaseProgressDialog(this);
        mProgressDialog.setContentView(R.layout.progress_connect_device);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // Only ids 2 and 3 set the guide texts; the device name is written only when mDevice is
        // not null.
        if (2 == mReceiverId) {
            showHandledView();
            binding.tipsTitle.setText(R.string.handle_upgrade_guide_title);
            binding.upgradeTips.setText(getString(R.string.handle_upgrade_tips));
        } else if (3 == mReceiverId) {
            showFoilView();
            binding.tipsTitle.setText(R.string.foil_upgrade_guide_title);
            binding.upgradeTips.setText(getString(R.string.foil_upgrade_guide_tips));
        }

        // Any id other than 2 shows the second target version text.
        if (mReceiverId == 2) {
            binding.targetFirmwareVersion.setText("V2.0 2021-04-14 10:12:34");
        } else {
            binding.targetFirmwareVersion.setText("V2.0 2021-04-07 11:43:08");
        }
        binding.updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(SettingActivity.this).create();
                alertDialog.setTitle(getString(R.string.upgrade_tips));
                alertDialog.setMessage(getString(R.string.upgrade_tips_message));
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // On confirm, the receiver id picks the raw firmware resource, its name and the
                // device icon; for ids other than 2 and 3 the stream and icon stay null and the
                // name keeps its initial value. The progress popup is then shown and the stream
                // goes to viewModel.upgrade.
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputStream inputStream = null;
                        String filename = "Unknow";
                        Resources resources = getResources();
                        Drawable deviceDrawable = null;
                        if (mReceiverId == 2) {
                            filename = "handle20210414";
                            inputStream = resources.openRawResource(R.raw.handle20210414);
                            deviceDrawable = resources.getDrawable(R.drawable.home_icon_handle_connected);
                        } else if (mReceiverId == 3) {
                            filename = "board20210407";
                            inputStream = resources.openRawResource(R.raw.board20210407);
                            deviceDrawable = resources.getDrawable(R.drawable.home_icon_skateboard_connected);
                        }
                        if (mUpgradeProgressPopup.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Anchored to the bottom centre of viewRoot, raised 180 pixels.
                        mUpgradeProgressPopup.showAtLocation(binding.viewRoot, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 180);
                        mUpgradeDataBinding.deviceIcon.setImageDrawable(deviceDrawable);
                        viewModel.upgrade(inputStream, filename);
                    }
                });
                alertDialog.setIcon(R.drawable.pop_icon_tip1);
                alertDialog.show();
            }
        });


        mChoiceFilePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        mChoiceDataBinding.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only when showing keeps a double tap from acting twice.
                if (mChoiceFilePopup.isShowing()) {
                    mChoiceFilePopup.dismiss();
                }
            }
        });

        binding.getSoftwareInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Placeholder text shown until the firmware observer replaces it with the reply.
                binding.firmwareInfoTv.setText("Requesting...");
                viewModel.getFirmwareInfo();
            }
        });

    }

    /**
     * Does nothing without a device, otherwise shows its Bluetooth name as the control target.
     */
    private void showHandledView() {
        if (mDevice == null) {
            return;
        }

        binding.controlTargetTv.setText(mDevice.getName());
    }


    private void showFoilView() {
        if (mDevice == null) {
            return;
        }
        binding.controlTargetTv.setText(mDevice.getName());
    }


    /**
     * Registers every LiveData observer with this activity as lifecycle owner, so callbacks arrive
     * only while the screen is active.
     */
    private void observeLiveData() {
        viewModel.mOperatorLiveData.observe(this, new Observer<BluetoothOperatorBean>() {
            @Override
            public void onChanged(@Nullable BluetoothOperatorBean bluetoothOperatorBean) {
                if (bluetoothOperatorBean == null) {
                    return;
                }
                int head = mReceiverId == 2 ? R.string.handled : R.string.foil;
                getString(head);
                // Connection states drive the connecting dialog and the name label, which gains a
                // connect-fail or disconnect suffix; any state not listed is ignored.
                switch (bluetoothOperatorBean.state) {
                    case ConnectBluetoothHelper.STATE_CONNECTING:
                        mProgressDialog.show();
                        break;
                    case ConnectBluetoothHelper.STATE_CONNECTED:
                        mProgressDialog.dismiss();
                        binding.controlTargetTv.setText(mDevice.getName());
                        break;
                    case ConnectBluetoothHelper.STATE_CONNECT_FAIL:
                        mProgressDialog.dismiss();
                        ToastUtil.showToastShort(getString(R.string.connect_fail));
                        binding.controlTargetTv.setText(mDevice.getName() + "(" + getString(R.string.connect_fail) + ")");
                        break;
                    case ConnectBluetoothHelper.STATE_DISCONNECTED:
                        ToastUtil.showToastShort(getString(R.string.disconnect));
                        binding.controlTargetTv.setText(mDevice.getName() + "(" + getString(R.string.disconnect) + ")");
                        mProgressDialog.dismiss();
                        break;
                    case ConnectBluetoothHelper.STATE_MTU_FAIL:
                        ToastUtil.showToastShort(getString(R.string.request_mtu_fail));
                        break;
                }
            }
        });
        viewModel.mParamsLiveData.observe(this, new Observer<ParamsData>() {
            @Override
            public void onChanged(@Nullable ParamsData paramsDataResult) {
                // Rows are matched by paramName: a known name replaces its row in place and
                // refreshes only that position, and an unknown name is appended. Example: two
                // updates for the same name leave one row holding the newer data.
                if (paramsDataResult == null) {
                    return;
                }

                List<ParamsData> datas = mRecyclerAdapter.getDatas();
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).paramName.equals(paramsDataResult.paramName)) {
                        datas.set(i, paramsDataResult);
                        mRecyclerAdapter.notifyItemChanged(i);
                        return;
                    }
                }
                mRecyclerAdapter.addData(paramsDataResult);
            }
        });
        viewModel.mSetParamLiveData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if (integer == null) {
                    return;
                }
                // 0 means the set command failed and 1 that it succeeded; any other value shows
                // nothing.
                if (integer.equals(0)) {
                    ToastUtil.showToastShort(getString(R.string.set_fail));
                    return;
                }
                if (integer.equals(1)) {
                    ToastUtil.showToastShort(getString(R.string.set_success));
                    return;
                }
            }
        });
        viewModel.mSensorStatusLiveData.observe(this, new Observer<SensorStatus>() {
            @Override
            public void onChanged(@Nullable SensorStatus sensorStatus) {
                // Passed straight to the layout, including null.
                binding.setSensorData(sensorStatus);
            }
        });
        viewModel.mFoilBatteryInfoLiveData.observe(this, new Observer<FoilBatteryInfo>() {
            @Override
            public void onChanged(@Nullable FoilBatteryInfo foilBatteryInfo) {
                // Null battery updates are skipped, so the last shown values remain.
                if (foilBatteryInfo == null) {
                    return;
                }
                binding.setFoilBatteryData(foilBatteryInfo);
            }
        });
        viewModel.mSignalBeanLiveData.observe(this, new Observer<SignalBean>() {
            @Override
            public void onChanged(@Nullable SignalBean signalBean) {
                // Signal data is bound as received, including null.
                binding.setSignalData(signalBean);
            }
        });
        viewModel.mHandlerSystemStatusLiveData.observe(this, new Observer<HandleSystemStatus>() {
            @Override
            public void onChanged(@Nullable HandleSystemStatus handleSystemStatus) {
                switch (handleSystemStatus.getAngle_sensor_magnet_strength()) {
                    default:
                        binding.setHandlerSystemStatus(handleSystemStatus);
                        break;
                }
            }
        });
        viewModel.mUpgradeLiveData.observe(this, new Observer<UpgradeBean>() {
            @Override
            public void onChanged(@Nullable UpgradeBean upgradeBean) {
                if (upgradeBean == null) {
                    return;
                }
                // Success and failure both reset the bar, close the progress popup and open the
                // result dialog with the matching text; progress values go straight to the bar; a
                // timeout closes the popup and shows the timeout text.
                switch (upgradeBean.status) {
                    case UpgradeBean.SUCCESS:
                        mUpgradeDataBinding.progressBar.setProgress(0);
                        mUpgradeProgressPopup.dismiss();
                        showUpgradeEndWindow(R.string.upgrade_success);
                        break;
                    case UpgradeBean.FAIL:
                        mUpgradeDataBinding.progressBar.setProgress(0);
                        mUpgradeProgressPopup.dismiss();
                        showUpgradeEndWindow(R.string.upgrade_fail);
                        break;
                    case UpgradeBean.PROGRESS:
                        mUpgradeDataBinding.progressBar.setProgress(upgradeBean.progress);
                        break;
                    case UpgradeBean.TIME_OUT:
                        mUpgradeProgressPopup.dismiss();
                        showUpgradeEndWindow(R.string.upgrade_time_out);
                        break;
                    default:
                        break;
                }
            }
        });
        viewModel.mResetDataResultLiveData.observe(this, new Observer<ResetDataBeanResult>() {
            @Override
            public void onChanged(@Nullable ResetDataBeanResult resetDataBeanResult) {
                if (resetDataBeanResult == null) {
                    return;
                }

                // Status 1 reports a reset success and 2 a failure; other values show no toast.
                switch (resetDataBeanResult.status) {
                    case 1:
                        ToastUtil.showToastShort(getString(R.string.reset_success));
                        break;
                    case 2:
                        ToastUtil.showToastShort(getString(R.string.reset_fail));
                        break;
                }
            }
        });
        // Turns the activation day count into a calendar date counted from the same base day the
        // activation-date row uses, then binds the whole status object to the layout.
        viewModel.mFoilSystemStatusLiveData.observe(this, new Observer<FoilSystemStatus>() {
            @Override
            public void onChanged(@Nullable FoilSystemStatus foilSystemStatus) {
                int activationDate = foilSystemStatus.getActivation_time();
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, 2019);
                calendar.set(Calendar.MONTH, Calendar.JANUARY);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.setTimeInMillis(calendar.getTimeInMillis() + activationDate * 24 * 3600 * 1000);
                String s = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

                binding.setFoilSystemStatus(foilSystemStatus);
            }
        });
        viewModel.mFirmwareInfoLiveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                Log.i("mFirmwareInfoLiveData", "onChanged: " + s);
                // A null reply triggers another firmware request; a non-null one shows the first
                // pattern match or, when there is none, the raw text.
                if (s != null) {
                    Matcher matcher = pattern.matcher(s);
                    binding.firmwareInfoTv.setText(matcher.find() ? matcher.group() : s);
                } else {
                    viewModel.getFirmwareInfo();
                }
            }
        });
    }

    /**
     * Builds a fresh result dialog for each finished upgrade with the given string resource; the
     * icon is the foil one when the device name contains the foil marker text, else the handle
     * one, and the confirm button closes it.
     */
    private void showUpgradeEndWindow(int resultText) {
        BaseProgressDialog progressDialog = new BaseProgressDialog(this);
        View success_tip_layout = getLayoutInflater().inflate(R.layout.upgrade_end_layout, binding.viewRoot, false);
        TextView result_tv = success_tip_layout.findViewById(R.id.result_tv);
        ImageView imageView = success_tip_layout.findViewById(R.id.upgrade_success_device);
        View confirmBtn = success_tip_layout.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.dismiss();
            }
        });
        result_tv.setText(resultText);
        imageView.setImageDrawable(mDevice.getName().contains("Flyer Foil") ? getDrawable(R.drawable.home_icon_skateboard_connected) : getDrawable(R.drawable.home_icon_handle_connected));
        progressDialog.setContentView(success_tip_layout);
        progressDialog.show();
    }

    /**
     * Starts this screen for a device; the receiver id is stored as a byte, matching the
     * getByteExtra read in onCreate.
     */
    public static void gotoSettingActivity(Context context, BluetoothDevice bluetoothDevice, byte receiverModelId) {
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra(DEVICE_PARAM, bluetoothDevice);
        intent.putExtra(RECEIVER_ID, receiverModelId);
        context.startActivity(intent);
    }
}
