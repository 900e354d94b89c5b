/*
 * Answers the app's GATT traffic without any radio, unlike real BluetoothGatt: connection, MTU
 * result and every notification come from tasks posted to the main looper, and what fails depends
 * only on the static behaviour string. Broadcasts start on any descriptor write, whatever value it
 * holds, and only disconnect stops them. In silent mode written frames are still counted in
 * requests.
 */
package com.ellevik.txaflyer.device;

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

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stand-in for the devices at the other end of the link, the handle (receiver 2) and the foil
 * board (receiver 3): a Robolectric shadow of BluetoothGatt. It offers the UART service, answers
 * each frame written to it on the main looper as the receiver that the frame names, from its own
 * state, and sends the five broadcasts once a second while notifications are on.
 */
@Implements(BluetoothGatt.class)
public class DeviceGattShadow extends ShadowBluetoothGatt {
    /** What the next links do: "" works; "refuse connection", "refuse mtu", "refuse" (what can fail fails), "silent" (no answers). */
    public static String behaviour = "";
    public static DeviceGattShadow last;

    @RealObject
    private BluetoothGatt gatt;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable broadcaster = this::broadcast;
    private final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(Constant.BLE_NOTIFY_CHARACTERISTIC_UUID), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int payload = 20;
    public int requests;

    // the devices' state, by receiver id
    private final String[] firmware = {"", "", "TXA handle firmware V1.9 2021-03-02 08:15:00 ready", "TXA foil firmware V1.8 2021-02-20 17:40:11 ready"};
    private final String[][] names = {{}, {}, {"handle.max_speed_level", "handle.sleep_minutes"}, {"foil_system.max_current", "foil_system.activation_date"}};
    private final float[][] defaults = {{}, {}, {5, 10}, {60, 0}};
    private final float[][] values = {{}, {}, {5, 10}, {60, 0}};
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();
    private int imageSize;
    private final byte[] battery = {(byte) 486, (byte) (486 >> 8), 80}, foilStatus = {0, 0, 31}, handleStatus = {57, 92}, sensors = {1, 0}, signal = {-61, -67};

    @Override
    public void setGattCallback(BluetoothGattCallback callback) {
        super.setGattCallback(callback);
        last = this;
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(Constant.BLE_SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(Constant.BLE_WRITE_CHARACTERISTIC_UUID), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(Constant.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        addDiscoverableService(service);
        allowCharacteristicNotification(notify);
        handler.post(() -> {
            if (behaviour.equals("refuse connection")) {
                callback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            } else {
                connect();
            }
        });
    }

    @Implementation
    @Override
    protected boolean requestMtu(int mtu) {
        if (behaviour.equals("refuse mtu")) {
            handler.post(() -> getGattCallback().onMtuChanged(gatt, 23, BluetoothGatt.GATT_FAILURE));
            return true;
        }
        payload = mtu - 3;
        return super.requestMtu(mtu);
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        handler.postDelayed(broadcaster, 1000);
        return super.writeDescriptor(descriptor);
    }

    @Implementation
    @Override
    protected void disconnect() {
        handler.removeCallbacks(broadcaster);
        super.disconnect();
    }

    /** The link drops, as when the device goes out of range. */
    public void drop() {
        handler.post(this::disconnect);
    }

    @Override
    public boolean writeIncomingCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeIncomingCharacteristic(characteristic);
        received.write(characteristic.getValue(), 0, characteristic.getValue().length);
        for (Packet packet : Packet.cut(received)) {
            requests++;
            if (!behaviour.equals("silent")) {
                handler.post(() -> answer(packet));
            }
        }
        return written;
    }

    private void answer(Packet request) {
        int id = request.receiverId;
        ByteBuffer in = request.buffer();
        boolean ok = !behaviour.equals("refuse");
        ByteBuffer out = Packet.allocate(255);
        int index = request.cmd >= 3 && request.cmd <= 5 ? in.get() : 0;
        switch (request.cmd) {
            case 0x01:
                out.put(firmware[id].getBytes());
                break;
            case 0x02:
                out.put((byte) names[id].length);
                break;
            case 0x03:
                out.put((byte) index).putFloat(values[id][index]).put(names[id][index].getBytes());
                break;
            case 0x04:
            case 0x05:
                if (ok) {
                    values[id][index] = request.cmd == 0x04 ? in.getFloat() : defaults[id][index];
                }
                out.put((byte) index).put((byte) (ok ? 1 : request.cmd == 0x04 ? 0 : 2));
                break;
            case 0x06:
                imageSize = in.getInt();
                image.reset();
                out.put((byte) (ok ? 1 : 2));
                break;
            case 0x07:
                if (in.getInt() == image.size()) {
                    image.write(request.data, 4, request.data.length - 4);
                }
                out.putInt(image.size());
                break;
            case 0x08:
                CRC32 crc = new CRC32();
                crc.update(image.toByteArray());
                out.put((byte) (image.size() == imageSize && in.getInt() == (int) crc.getValue() ? 1 : 2));
        }
        send(new Packet(id, Packet.APP_ID, request.cmd, Arrays.copyOf(out.array(), out.position())));
    }

    private void broadcast() {
        foilStatus[0] = (byte) values[3][1];
        foilStatus[1] = (byte) ((int) values[3][1] >> 8);
        byte[][] data = {battery, foilStatus, handleStatus, sensors, signal};
        for (int i = 0; i < data.length; i++) {
            send(new Packet(0, Packet.APP_ID, 0x10 + i, data[i]));
        }
        handler.postDelayed(broadcaster, 1000);
    }

    /** Notifies the frame in pieces of the MTU's payload. */
    private void send(Packet packet) {
        byte[] frame = packet.encode();
        for (int i = 0; i < frame.length; i += payload) {
            byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + payload));
            handler.post(() -> {
                notify.setValue(piece);
                getGattCallback().onCharacteristicChanged(gatt, notify);
            });
        }
    }
}
