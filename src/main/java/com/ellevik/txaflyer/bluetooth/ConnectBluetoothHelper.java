/*
 * Keeps one BLE link to a device. connect starts a GATT connection, and the callbacks, each moved
 * to the main thread, go on through an MTU request, service discovery and enabling notifications
 * before STATE_CONNECTED is reported. Outgoing frames from TaskManager are cut into pieces and
 * written one at a time, each after the write callback of the one before. Incoming notification
 * bytes gather in a buffer, which Packet.cut turns into whole packets for the subclass's
 * handlePacket. A link that drops before it is fully up is retried up to retryTime times, then
 * STATE_CONNECT_FAIL is reported.
 */
package com.ellevik.txaflyer.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.ellevik.txaflyer.Constant;
import com.ellevik.txaflyer.bluetooth.bean.Packet;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/** The BLE link to one device over the UART service; it reports on the main thread. */
public abstract class ConnectBluetoothHelper {
    /**
     * These values go to OnConnectStateListener. STATE_MTU_FAIL is not final, because the connect
     * goes on after it.
     */
    public static final int STATE_CONNECTING = 4;
    public static final int STATE_CONNECTED = 5;
    public static final int STATE_CONNECT_FAIL = 6;
    public static final int STATE_DISCONNECTED = 7;
    public static final int STATE_MTU_FAIL = 9;

    public interface OnConnectStateListener {
        void onConnectState(int state);
    }

    private final Application mContext;
    private final int mMtu;
    private final int mRetryTime;
    private final TaskManager mTaskManager;
    /**
     * The GATT callbacks touch the fields below only through tasks posted to this main-thread
     * handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Received bytes not yet cut into a whole packet; it is cleared on each new connection.
     */
    private final ByteArrayOutputStream mReceived = new ByteArrayOutputStream();
    /**
     * Pieces still to be written; only one piece is in flight at a time.
     */
    private final LinkedList<byte[]> mWrites = new LinkedList<>();
    private OnConnectStateListener mListener;
    private BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    /**
     * The receiver id that TaskManager puts in each request frame.
     */
    private int mReceiverId;
    /**
     * Reconnect attempts since connect; with retryTime 2 the device gets 3 tries in all.
     */
    private int mTries;
    /**
     * Bytes per written piece: 20 fits the default ATT MTU of 23 less its 3-byte header, and it is
     * raised once a larger MTU is agreed.
     */
    private int mPayload = 20;
    /**
     * True only from a successful descriptor write until the link drops; it decides whether a drop
     * is reported or retried.
     */
    private boolean mConnected;
    /**
     * True while a written piece waits for its write callback.
     */
    private boolean mWriting;

    public ConnectBluetoothHelper(Application context, int mtu, int retryTime) {
        mContext = context;
        mMtu = mtu;
        mRetryTime = retryTime;
        mTaskManager = new TaskManager(this, retryTime);
    }

    protected abstract void handlePacket(Packet packet);

    public int getReceiverId() {
        return mReceiverId;
    }

    public TaskManager getTaskManager() {
        return mTaskManager;
    }

    public void setOnConnectStateListener(OnConnectStateListener listener) {
        mListener = listener;
    }

    public void connect(BluetoothDevice device, int receiverId) {
        mDevice = device;
        mReceiverId = receiverId;
        // The retry count and the write flag are reset so a new link does not inherit the last
        // one's state.
        mTries = 0;
        mWriting = false;
        report(STATE_CONNECTING);
        mGatt = device.connectGatt(mContext, false, mCallback);
    }

    /** Ends the link without reporting it, and drops the requests in flight. */
    public void disconnect() {
        // mGatt is cleared before the GATT disconnect, so the callback for this link fails the
        // gatt != mGatt check and neither reports nor retries.
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        mConnected = false;
        mTaskManager.cancel();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /** Writes a frame in pieces of the MTU's payload, each after the one before is written. */
    void write(byte[] frame) {
        // A 45-byte frame with a 20-byte payload becomes pieces of 20, 20 and 5 bytes.
        for (int i = 0; i < frame.length; i += mPayload) {
            mWrites.add(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + mPayload)));
        }
        // If a piece is already in flight, the new pieces wait until its write callback calls
        // writeNext.
        if (!mWriting) {
            writeNext();
        }
    }

    private void writeNext() {
        byte[] piece = mWrites.poll();
        // The && chain stops at the first false, so an empty queue or a link not yet up never
        // touches the characteristic. mWriting is true only when the platform accepted the write.
        mWriting = piece != null && mConnected && mWriteCharacteristic.setValue(piece) && mGatt.writeCharacteristic(mWriteCharacteristic);
        if (!mWriting) {
            // the rest of a frame that could not be written is of no use
            mWrites.clear();
        }
    }

    private void report(int state) {
        if (mListener != null) {
            mListener.onConnectState(state);
        }
    }

    private void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Callbacks from a gatt that was closed or replaced are ignored.
        if (gatt != mGatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            // The connect continues in onMtuChanged.
            gatt.requestMtu(mMtu);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            gatt.close();
            mGatt = null;
            if (mConnected) {
                mConnected = false;
                report(STATE_DISCONNECTED);
            } else if (mTries++ < mRetryTime) {
                mGatt = mDevice.connectGatt(mContext, false, mCallback);
            } else {
                report(STATE_CONNECT_FAIL);
            }
        }
    }

    // The callbacks come on a binder thread: each is handed to the main thread.
    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mHandler.post(() -> ConnectBluetoothHelper.this.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mHandler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The 3-byte ATT header is taken off, so an MTU of 247 gives 244-byte pieces.
                    mPayload = mtu - 3;
                } else {
                    // the link goes on with the default MTU
                    report(STATE_MTU_FAIL);
                }
                // Discovery runs whether or not the MTU change worked.
                gatt.discoverServices();
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(() -> {
                BluetoothGattService service = gatt.getService(UUID.fromString(Constant.BLE_SERVICE_UUID));
                // Without the UART service the link is dropped, and since mConnected is still
                // false this leads to a retry or STATE_CONNECT_FAIL.
                if (service == null) {
                    gatt.disconnect();
                    return;
                }
                mWriteCharacteristic = service.getCharacteristic(UUID.fromString(Constant.BLE_WRITE_CHARACTERISTIC_UUID));
                BluetoothGattCharacteristic notify = service.getCharacteristic(UUID.fromString(Constant.BLE_NOTIFY_CHARACTERISTIC_UUID));
                // Notifications are enabled locally, then on the device by writing the client
                // configuration descriptor; the result arrives in onDescriptorWrite.
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID.fromString(Constant.CLIENT_CHARACTERISTIC_CONFIG));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(() -> {
                // A failed descriptor write drops the link into the retry path.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect();
                    return;
                }
                mConnected = true;
                // Bytes left over from an earlier link are dropped so the first packet is cut from
                // fresh data.
                mReceived.reset();
                report(STATE_CONNECTED);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The next piece is sent whatever the write status was.
            mHandler.post(ConnectBluetoothHelper.this::writeNext);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The bytes are copied on the binder thread, because the characteristic's value can
            // change before the posted task runs.
            byte[] value = characteristic.getValue().clone();
            mHandler.post(() -> {
                mReceived.write(value, 0, value.length);
                // Packet.cut leaves an unfinished frame in mReceived, so a frame split over two
                // notifications is handled when its last bytes arrive.
                for (Packet packet : Packet.cut(mReceived)) {
                    handlePacket(packet);
                }
            });
        }
    };
}
