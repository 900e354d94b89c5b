/*
 * Robolectric tests of BroadConnectHelper's receive side and TaskManager's retries, with
 * DeviceGattShadow as the Bluetooth device. The helper subclass records each packet reaching
 * handlePacket before passing it on. Setup connects in silent mode so the device never answers,
 * and tests push notifications or packets by hand. Posted work runs only inside idle.
 */
package com.ellevik.txaflyer.bluetooth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.os.Looper;

import com.ellevik.txaflyer.bluetooth.bean.*;
import com.ellevik.txaflyer.device.DeviceGattShadow;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    private final List<Packet> handled = new ArrayList<>();
    private BroadConnectHelper helper;

    @Before
    public void connect() {
        DeviceGattShadow.behaviour = "silent";
        helper = new BroadConnectHelper(RuntimeEnvironment.getApplication()) {
            @Override
            protected void handlePacket(Packet packet) {
                handled.add(packet);
                super.handlePacket(packet);
            }
        };
        helper.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), 2);
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void notify(byte[] value) {
        // The UUID is random, so the test relies on the helper taking the value of any changed
        // characteristic.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        characteristic.setValue(value);
        DeviceGattShadow.last.getGattCallback().onCharacteristicChanged(null, characteristic);
        idle(0);
    }

    @Test
    public void cutsNotificationsIntoFramesAndDropsBadSums() {
        byte[] reply = new Packet(2, 1, 0x01, "V1.9".getBytes()).encode();
        byte[] signal = new Packet(0, 1, 0x14, new byte[]{-60, -70}).encode();
        // A reply split after three bytes must be joined into one frame, the first handled packet.
        notify(Arrays.copyOf(reply, 3));
        notify(Arrays.copyOfRange(reply, 3, reply.length));
        notify(ByteBuffer.allocate(reply.length + signal.length).put(reply).put(signal).array());
        // Changing the last byte must make the frame's sum fail, so this signal is dropped: three
        // packets handled, not four.
        signal[signal.length - 1]++;
        notify(signal);
        assertEquals(3, handled.size());
        assertEquals("V1.9", new String(handled.get(0).data));
        assertEquals(0x01, handled.get(1).cmd);
        assertEquals(0x14, handled.get(2).cmd);
    }

    @Test
    public void passesPacketsFromItsReceiverAndBroadcastsOnly() {
        List<Object> received = new ArrayList<>();
        helper.getTaskManager().request(0x01, new byte[0], received::add);
        helper.addRSSListener(received::add);
        // Null and a packet for receiver 3 must reach neither the pending request nor the RSS
        // listener.
        helper.handlePacket(null);
        helper.handlePacket(new Packet(3, 1, 0x01, new byte[0]));
        assertTrue(received.isEmpty());
        Packet reply = new Packet(2, 1, 0x01, new byte[0]);
        helper.handlePacket(reply);
        // Receiver 0 marks a broadcast; of the two signal bytes the second is the foil RSS, -70.
        helper.handlePacket(new Packet(0, 1, 0x14, new byte[]{-60, -70}));
        assertEquals(reply, received.get(0));
        assertEquals(-70, ((SignalBean) received.get(1)).getFoil_rss());
    }

    @Test
    public void asksASilentDeviceOncePlusRetryTimesThenFails() {
        List<Packet> replies = new ArrayList<>();
        int sent = DeviceGattShadow.last.requests;
        helper.getTaskManager().request(0x01, new byte[0], replies::add);
        // Four timeouts cover one send plus three retries; one millisecond short, the request must
        // still be waiting, and then it gets exactly one null.
        idle(TaskManager.TIME_OUT * 4 - 1);
        assertTrue(replies.isEmpty());
        idle(1);
        assertEquals(Arrays.asList((Packet) null), replies);
        assertEquals(4, DeviceGattShadow.last.requests - sent);
    }
}
