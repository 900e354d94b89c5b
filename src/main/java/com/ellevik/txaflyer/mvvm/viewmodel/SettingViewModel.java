/*
 * Connects to one Bluetooth device through BroadConnectHelper and turns request replies and
 * broadcasts into LiveData for the settings screen. Each request goes through the helper's
 * TaskManager as a command byte, a payload and a callback that gets the reply packet, or null when
 * no reply came. The parameter count reply fans out into one read per index, and a successful set,
 * or any reset reply, reads the changed parameter again. The upgrade is a chain of callbacks, each
 * request sent only from the reply to the one before.
 */
package com.ellevik.txaflyer.mvvm.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.bluetooth.BluetoothDevice;

import com.ellevik.txaflyer.bean.BluetoothOperatorBean;
import com.ellevik.txaflyer.bean.ResetDataBeanResult;
import com.ellevik.txaflyer.bluetooth.BroadConnectHelper;
import com.ellevik.txaflyer.bluetooth.TaskManager;
import com.ellevik.txaflyer.bluetooth.bean.FoilBatteryInfo;
import com.ellevik.txaflyer.bluetooth.bean.FoilSystemStatus;
import com.ellevik.txaflyer.bluetooth.bean.HandleSystemStatus;
import com.ellevik.txaflyer.bluetooth.bean.Packet;
import com.ellevik.txaflyer.bluetooth.bean.ParamsData;
import com.ellevik.txaflyer.bluetooth.bean.SensorStatus;
import com.ellevik.txaflyer.bluetooth.bean.SignalBean;
import com.ellevik.txaflyer.bluetooth.bean.UpgradeBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import static com.ellevik.txaflyer.bluetooth.ConnectBluetoothHelper.STATE_CONNECTED;
import static com.ellevik.txaflyer.bluetooth.ConnectBluetoothHelper.STATE_CONNECTING;
import static com.ellevik.txaflyer.bluetooth.ConnectBluetoothHelper.STATE_MTU_FAIL;

/** The settings screen's link to one device. All values are set on the main thread, none is lost. */
public class SettingViewModel extends AndroidViewModel {
    /** Bytes of the image in one upgrade chunk. */
    private static final int CHUNK = 128;

    public final MutableLiveData<String> connectState = new MutableLiveData<>();
    public final MutableLiveData<BluetoothOperatorBean> mOperatorLiveData = new MutableLiveData<>();
    public final MutableLiveData<String> mFirmwareInfoLiveData = new MutableLiveData<>();
    public final MutableLiveData<ParamsData> mParamsLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> mSetParamLiveData = new MutableLiveData<>();
    public final MutableLiveData<ResetDataBeanResult> mResetDataResultLiveData = new MutableLiveData<>();
    public final MutableLiveData<SensorStatus> mSensorStatusLiveData = new MutableLiveData<>();
    public final MutableLiveData<FoilBatteryInfo> mFoilBatteryInfoLiveData = new MutableLiveData<>();
    public final MutableLiveData<SignalBean> mSignalBeanLiveData = new MutableLiveData<>();
    public final MutableLiveData<HandleSystemStatus> mHandlerSystemStatusLiveData = new MutableLiveData<>();
    public final MutableLiveData<FoilSystemStatus> mFoilSystemStatusLiveData = new MutableLiveData<>();
    public final MutableLiveData<UpgradeBean> mUpgradeLiveData = new MutableLiveData<>();

    private final BroadConnectHelper mHelper;
    private final TaskManager mTaskManager;
    private boolean mWritable;

    public SettingViewModel(Application application) {
        super(application);
        mHelper = new BroadConnectHelper(application);
        mTaskManager = mHelper.getTaskManager();
        mHelper.setOnConnectStateListener(state -> {
            // Each raw state, MTU failure included, reaches mOperatorLiveData first; connectState
            // gets only a text form.
            mOperatorLiveData.setValue(new BluetoothOperatorBean(state));
            if (state == STATE_CONNECTING) {
                connectState.setValue("STATE_CONNECTING");
            } else if (state == STATE_CONNECTED) {
                connectState.setValue("STATE_CONNECTED");
            } else if (state != STATE_MTU_FAIL) {
                connectState.setValue("STATE_DISCONNECTED");
            }
        });
        mHelper.addBroadBatteryInfoListener(mFoilBatteryInfoLiveData::setValue);
        mHelper.addRSSListener(mSignalBeanLiveData::setValue);
        mHelper.addBroadSystemStatusListener(mFoilSystemStatusLiveData::setValue);
        mTaskManager.addSensorStatusListener(mSensorStatusLiveData::setValue);
        mTaskManager.addHandleSystemStatusListener(mHandlerSystemStatusLiveData::setValue);
    }

    public void setDeviceAndReceiverId(BluetoothDevice device, int receiverId) {
        // A null device starts nothing and posts no state.
        if (device != null) {
            mHelper.connect(device, receiverId);
        }
    }

    public void setWritable(boolean writable) {
        mWritable = writable;
    }

    /** Posts the firmware text, or null when the device did not answer. */
    public void getFirmwareInfo() {
        // US-ASCII decoding turns any byte above 127 into the replacement character instead of
        // failing.
        mTaskManager.request(0x01, new byte[0], reply -> mFirmwareInfoLiveData.setValue(reply == null ? null : new String(reply.data, StandardCharsets.US_ASCII)));
    }

    /** Asks the number of parameters, then each of them. */
    public void getParamsNum() {
        mTaskManager.request(0x02, new byte[0], reply -> {
            // The count is the first reply byte read unsigned, so 0xFF asks 255 parameters; a null
            // reply or a count of 0 asks none. All reads are queued at once.
            for (int i = 0; reply != null && i < (reply.data[0] & 0xff); i++) {
                getParam(i);
            }
        });
    }

    private void getParam(int index) {
        mTaskManager.request(0x03, new byte[]{(byte) index}, reply -> {
            if (reply != null) {
                // Each reply posts its own ParamsData, so observers get parameters one at a time,
                // not as a list; a timeout posts nothing.
                mParamsLiveData.setValue(new ParamsData(reply.buffer()));
            }
        });
    }

    public void setParam(int index, float value) {
        // Five bytes: the index cut to one byte, then the float, so index 256 would go out as 0.
        mTaskManager.request(0x04, Packet.allocate(5).put((byte) index).putFloat(value).array(), reply -> {
            // Success is a reply whose second byte is 1; a timeout or any other byte posts 0, and
            // only success reads the value back.
            boolean ok = reply != null && reply.data[1] == 1;
            mSetParamLiveData.setValue(ok ? 1 : 0);
            if (ok) {
                getParam(index);
            }
        });
    }

    public void resetParams(int index) {
        mTaskManager.request(0x05, new byte[]{(byte) index}, reply -> {
            // The code posted is the reply's second byte, or 2 when no reply came; unlike
            // setParam, any reply, refusal included, triggers a re-read.
            mResetDataResultLiveData.setValue(new ResetDataBeanResult(reply == null ? 2 : reply.data[1]));
            if (reply != null) {
                getParam(index);
            }
        });
    }

    /**
     * Sends the whole image: start with its size and name, then the chunks from the offset that the
     * device asks for next, then its CRC32. Posts the progress, then success, failure or time-out.
     */
    public void upgrade(InputStream inputStream, String filename) {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try {
            // A null stream fails through the same path as a read error; the message is never
            // posted and nothing is sent.
            if (inputStream == null) {
                throw new IOException("no image for receiver " + mHelper.getReceiverId());
            }
            byte[] buffer = new byte[1024];
            for (int n; (n = inputStream.read(buffer)) > 0; ) {
                image.write(buffer, 0, n);
            }
        } catch (IOException e) {
            mUpgradeLiveData.setValue(new UpgradeBean(UpgradeBean.FAIL, 0));
            return;
        }
        byte[] bytes = image.toByteArray();
        byte[] name = filename.getBytes(StandardCharsets.US_ASCII);
        // Start payload is the image length as an int, then the name bytes: a 3000-byte image
        // named "a.bin" gives 4 + 5 = 9 bytes.
        mTaskManager.request(0x06, Packet.allocate(4 + name.length).putInt(bytes.length).put(name).array(), reply -> {
            // A first byte other than 1 counts as refused (FAIL); null means no reply (TIME_OUT).
            if (reply == null || reply.data[0] != 1) {
                mUpgradeLiveData.setValue(new UpgradeBean(reply == null ? UpgradeBean.TIME_OUT : UpgradeBean.FAIL, 0));
            } else {
                sendChunk(bytes, 0);
            }
        });
    }

    private void sendChunk(byte[] image, int offset) {
        // The end is reached when the device's next offset reaches the length; the CRC32 of the
        // whole image goes out cast to a 4-byte int, and the device's first reply byte is posted
        // unchanged as the status with progress 100.
        if (offset >= image.length) {
            CRC32 crc = new CRC32();
            crc.update(image);
            mTaskManager.request(0x08, Packet.allocate(4).putInt((int) crc.getValue()).array(),
                    reply -> mUpgradeLiveData.setValue(new UpgradeBean(reply == null ? UpgradeBean.TIME_OUT : reply.data[0], 100)));
            return;
        }
        // At most CHUNK bytes per chunk: 300 bytes go as 128 at 0, 128 at 128, then 44 at 256.
        int length = Math.min(CHUNK, image.length - offset);
        mTaskManager.request(0x07, Packet.allocate(4 + length).putInt(offset).put(image, offset, length).array(), reply -> {
            if (reply == null) {
                mUpgradeLiveData.setValue(new UpgradeBean(UpgradeBean.TIME_OUT, 0));
                return;
            }
            // The next offset comes from the device, not offset + length, so a chunk the device
            // did not store is sent again.
            int next = reply.buffer().getInt();
            // Long math keeps 100 * next from overflowing: next 256 of a 300-byte image gives
            // 25600 / 300 = 85.
            mUpgradeLiveData.setValue(new UpgradeBean(UpgradeBean.PROGRESS, (int) (100L * next / image.length)));
            sendChunk(image, next);
        });
    }

    @Override
    protected void onCleared() {
        // The link lasts only as long as this view model.
        mHelper.disconnect();
    }
}
