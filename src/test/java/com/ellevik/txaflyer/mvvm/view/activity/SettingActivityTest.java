/*
 * Robolectric tests of SettingActivity against DeviceGattShadow, which answers as a handle for
 * receiver 2 and a foil for receiver 3. open grants the Bluetooth permission, starts
 * SettingActivity through gotoSettingActivity from a plain activity and runs the posted work once,
 * so the screen is connected with its first replies shown. Each test sets
 * DeviceGattShadow.behaviour before the step it should affect, because the shadow reads it when it
 * acts; setUp restores the working behaviour. Time moves only through idle, which is how timeouts
 * are reached.
 */
package com.ellevik.txaflyer.mvvm.view.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.Manifest;
import android.app.*;
import android.bluetooth.*;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.ellevik.txaflyer.R;
import com.ellevik.txaflyer.databinding.*;
import com.ellevik.txaflyer.device.DeviceGattShadow;
import com.ellevik.txaflyer.mvvm.view.adapter.BindingViewHolder;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.InputStream;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static SettingActivity open(int receiverId, String name) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        Activity scanScreen = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent is taken from the scan screen's shadow, so device and receiver id arrive as
        // gotoSettingActivity packs them.
        SettingActivity.gotoSettingActivity(scanScreen, device, (byte) receiverId);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, shadowOf(scanScreen).getNextStartedActivity()).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static ParamsSettingItemBinding row(SettingActivity activity, int position) {
        RecyclerView list = activity.binding.paramsRecyclerView;
        // RecyclerView creates holders only in a layout pass; without measuring and laying out,
        // the lookup gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return (ParamsSettingItemBinding) ((BindingViewHolder) list.findViewHolderForAdapterPosition(position)).dataBinding;
    }

    @Before
    public void setUp() {
        DeviceGattShadow.behaviour = "";
    }

    @Test
    public void opensForHandleAndFoil() {
        ActivitySettingBinding handle = open(2, "Flyer Handle").binding;
        assertEquals("Handle upgrade", text(handle.tipsTitle));
        assertTrue(text(handle.upgradeTips).startsWith("Keep the handle on"));
        assertEquals("V2.0 2021-04-14 10:12:34", text(handle.targetFirmwareVersion));
        assertEquals("Flyer Handle", text(handle.controlTargetTv));
        ActivitySettingBinding foil = open(3, "Flyer Foil").binding;
        assertEquals("Foil upgrade", text(foil.tipsTitle));
        assertTrue(text(foil.upgradeTips).startsWith("Keep the board on"));
        assertEquals("V2.0 2021-04-07 11:43:08", text(foil.targetFirmwareVersion));
        assertEquals("Flyer Foil", text(foil.controlTargetTv));
        // The foil screen asks for storage write alone.
        String[] asked = shadowOf((Activity) foil.getRoot().getContext()).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
    }

    @Test
    public void connectsAndShowsFirmwareVersion() {
        String[] versions = {"V1.9 2021-03-02 08:15:00", "V1.8 2021-02-20 17:40:11"};
        for (int id = 2; id <= 3; id++) {
            ActivitySettingBinding b = open(id, "Flyer").binding;
            // The connecting dialog must be gone once open has run the posted work.
            assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed());
            assertEquals("Flyer", text(b.controlTargetTv));
            // The shadow's firmware text has words around the version; only version and timestamp
            // must be shown.
            assertEquals(versions[id - 2], text(b.firmwareInfoTv));
            b.getSoftwareInfoBtn.performClick();
            // The placeholder appears at click time, before the reply runs in idle.
            assertEquals("Requesting...", text(b.firmwareInfoTv));
            idle(0);
            assertEquals(versions[id - 2], text(b.firmwareInfoTv));
        }
    }

    @Test
    public void showsParameterRowsThenSetsAndResetsThem() {
        SettingActivity activity = open(2, "Flyer Handle");
        assertEquals("handle.sleep_minutes", text(row(activity, 1).paramNameTv));
        ParamsSettingItemBinding row = row(activity, 0);
        assertEquals("handle.max_speed_level", text(row.paramNameTv));
        assertEquals("5.0", text(row.paramValueTv));
        // The new value must come back from the device's re-read, shown as 7.5.
        row.paramEt.setText("7.5");
        row.settingBtn.performClick();
        idle(0);
        assertEquals("Value set", getTextOfLatestToast());
        assertEquals("7.5", text(row(activity, 0).paramValueTv));
        // A re-read must update its row, not add one: still two rows.
        assertEquals(2, activity.binding.paramsRecyclerView.getAdapter().getItemCount());
        row(activity, 0).resetBtn.performClick();
        idle(0);
        assertEquals("Value reset", getTextOfLatestToast());
        // Reset restores the handle's default, 5.0.
        assertEquals("5.0", text(row(activity, 0).paramValueTv));

        int toasts = ShadowToast.shownToastCount();
        // An empty entry must show no toast, even five seconds later.
        row(activity, 0).paramEt.setText("");
        row(activity, 0).settingBtn.performClick();
        idle(5000);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void refusedSetAndResetShowTheirFailure() {
        SettingActivity activity = open(2, "Flyer Handle");
        // Refusal starts after open, so the rows were read while the device still answered.
        DeviceGattShadow.behaviour = "refuse";
        row(activity, 1).paramEt.setText("3");
        row(activity, 1).settingBtn.performClick();
        idle(0);
        assertEquals("Setting the value failed", getTextOfLatestToast());
        row(activity, 1).resetBtn.performClick();
        idle(0);
        assertEquals("Reset failed", getTextOfLatestToast());
        // Both refusals leave the device value 10.0 as it was.
        assertEquals("10.0", text(row(activity, 1).paramValueTv));
    }

    @Test
    public void activationDateButtonWritesTodaysDayCount() {
        SettingActivity activity = open(3, "Flyer Foil");
        ParamsSettingItemBinding row = row(activity, 1);
        assertEquals("foil_system.activation_date", text(row.paramNameTv));
        // On the foil's activation row, the reset button writes today's day count from the test's
        // fixed start day, and the toast says set, not reset.
        row.resetBtn.performClick();
        idle(0);
        assertEquals("Value set", getTextOfLatestToast());
        long days = ChronoUnit.DAYS.between(LocalDate.of(2019, 1, 1), LocalDate.now());
        assertEquals(days + ".0", text(row(activity, 1).paramValueTv));
        // Rows scrolled out of a long list are bound again into any free holder.
        RecyclerView list = activity.binding.paramsRecyclerView;
        // With no view cache and zero height, every row leaves the screen into the pool; row then
        // lays out again, binding row 0 into a pooled holder that must be visible.
        list.setItemViewCacheSize(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 0);
        assertEquals(View.VISIBLE, row(activity, 0).getRoot().getVisibility());
    }

    @Test
    public void showsLiveData() {
        ActivitySettingBinding b = open(3, "Flyer Foil").binding;
        // The shadow's first broadcasts arrive after one second.
        idle(1000);
        // The battery broadcast holds 486 in two bytes, low byte first, then 80: shown as 486 / 10
        // = 48.6 V and 80%.
        assertEquals("Foil battery: 48.6 V", text(b.foilBatteryVoltageTv));
        assertEquals("Foil battery level: 80%", text(b.foilBatteryLevelTv));
        // The activation day comes from the foil's activation parameter, which starts at 0.
        assertEquals("Activation day: 0", text(b.activationTimeTv));
        assertEquals("Motor temperature: 31 °C", text(b.motorTemperatureTv));
        assertEquals("Angle sensor magnet: 57", text(b.magnetStrengthTv));
        assertEquals("Handle battery level: 92%", text(b.handleBatteryLevelTv));
        assertEquals("Water sensor: 1", text(b.waterSensorTv));
        assertEquals("Angle sensor: 0", text(b.angleSensorTv));
        assertEquals("Handle signal: -61 dBm", text(b.handleRssTv));
        assertEquals("Foil signal: -67 dBm", text(b.foilRssTv));
    }

    @Test
    public void refusedConnectionRefusedMtuAndDroppedLink() {
        DeviceGattShadow.behaviour = "refuse connection";
        SettingActivity activity = open(2, "Flyer Handle");
        // A refused connection shows the failure in toast and title, and connectState reads
        // disconnected.
        assertEquals("connection failed", getTextOfLatestToast());
        assertEquals("Flyer Handle(connection failed)", text(activity.binding.controlTargetTv));
        assertEquals("STATE_DISCONNECTED", activity.viewModel.connectState.getValue());

        DeviceGattShadow.behaviour = "refuse mtu";
        activity = open(2, "Flyer Handle");
        assertEquals("The device refused the larger packet size", getTextOfLatestToast());
        // A refused MTU still leaves a working link that answers requests.
        assertEquals("V1.9 2021-03-02 08:15:00", text(activity.binding.firmwareInfoTv));
        DeviceGattShadow.last.drop();
        // drop only posts the disconnect, so the screen learns of it inside idle.
        idle(0);
        assertEquals("disconnected", getTextOfLatestToast());
        assertEquals("Flyer Handle(disconnected)", text(activity.binding.controlTargetTv));
    }

    private static String upgrade(SettingActivity activity, long millis) {
        activity.binding.updateBtn.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(millis);
        // The result is read from whichever dialog is newest after the wait, so the result dialog
        // must be up by then.
        return text(ShadowDialog.getLatestDialog().findViewById(R.id.result_tv));
    }

    private static void upgradesWithProgress(int receiverId, String name, int image, int icon) throws Exception {
        SettingActivity activity = open(receiverId, name);
        List<Integer> bar = new ArrayList<>();
        // Each posted value is seen, and at each one the popup must already show the device icon
        // and current progress.
        activity.viewModel.mUpgradeLiveData.observeForever(upgrade -> {
            View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals(icon, shadowOf(((ImageView) popup.findViewById(R.id.device_icon)).getDrawable()).getCreatedFromResId());
            bar.add(((ProgressBar) popup.findViewById(R.id.progress_bar)).getProgress());
        });
        assertEquals("Upgrade succeeded", upgrade(activity, 0));
        // More than ten entries means at least ten chunk replies.
        assertTrue(bar.size() > 10);
        // The last entry, posted with the result, is not compared; every earlier entry must exceed
        // the one before.
        for (int i = 1; i < bar.size() - 1; i++) {
            assertTrue(bar.get(i) > bar.get(i - 1));
        }
        ImageView resultIcon = ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_success_device);
        assertEquals(icon, shadowOf(resultIcon.getDrawable()).getCreatedFromResId());
        try (InputStream raw = activity.getResources().openRawResource(image)) {
            // The device's stored image must equal the shipped resource byte for byte.
            assertArrayEquals(raw.readAllBytes(), DeviceGattShadow.last.image.toByteArray());
        }
    }

    @Test
    public void upgradesHandleAndFoil() throws Exception {
        upgradesWithProgress(2, "Flyer Handle", R.raw.handle20210414, R.drawable.home_icon_handle_connected);
        upgradesWithProgress(3, "Flyer Foil", R.raw.board20210407, R.drawable.home_icon_skateboard_connected);
    }

    @Test
    public void refusedOrUnansweredUpgradeShowsFailOrTimeout() {
        SettingActivity activity = open(3, "Flyer Foil");
        DeviceGattShadow.behaviour = "refuse";
        assertEquals("Upgrade failed", upgrade(activity, 0));
        DeviceGattShadow.behaviour = "silent";
        // A silent device needs five seconds of looper time before the timeout shows.
        assertEquals("Upgrade timed out", upgrade(activity, 5000));
    }
}
