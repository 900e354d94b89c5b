package com.ellevik.txaflyer.bluetooth.bean;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One frame of the link: 0xAA, len, sender, receiver, cmd, data[len], sum (the low byte of the sum
 * of all bytes before it). The app is id 1, the handle 2, the foil 3; sender 0 is a broadcast.
 * Numbers are little-endian.
 * <pre>
 * cmd                     request data           reply data
 * 0x01 firmware info      -                      ASCII text
 * 0x02 parameter count    -                      u8 count
 * 0x03 parameter          u8 index               u8 index, f32 value, ASCII name
 * 0x04 set parameter      u8 index, f32 value    u8 index, u8 1 ok / 0 fail
 * 0x05 reset parameter    u8 index               u8 index, u8 1 ok / 2 fail
 * 0x06 upgrade start      u32 size, ASCII name   u8 1 ok / 2 fail
 * 0x07 upgrade chunk      u32 offset, bytes      u32 next offset
 * 0x08 upgrade end        u32 CRC32 of the image u8 1 ok / 2 fail
 * 0x10-0x14 broadcasts    -                      foil battery, foil system status, handle system
 *                                                status, sensor status, signal
 * </pre>
 */
public class Packet {
    public static final int HEAD = 0xAA;
    public static final int APP_ID = 1;

    public final int senderId;
    public final int receiverId;
    public final int cmd;
    public final byte[] data;

    public Packet(int senderId, int receiverId, int cmd, byte[] data) {
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.cmd = cmd;
        this.data = data;
    }

    public byte[] encode() {
        byte[] frame = new byte[data.length + 6];
        frame[0] = (byte) HEAD;
        frame[1] = (byte) data.length;
        frame[2] = (byte) senderId;
        frame[3] = (byte) receiverId;
        frame[4] = (byte) cmd;
        System.arraycopy(data, 0, frame, 5, data.length);
        frame[frame.length - 1] = sum(frame, 0, frame.length - 1);
        return frame;
    }

    /**
     * Takes the whole frames off the front of the received bytes. Bytes before a head are skipped,
     * a frame with a bad sum is dropped, and an unfinished frame stays in buffer for the next bytes.
     */
    public static List<Packet> cut(ByteArrayOutputStream buffer) {
        byte[] bytes = buffer.toByteArray();
        List<Packet> packets = new ArrayList<>();
        int i = 0;
        while (i < bytes.length) {
            if (bytes[i] != (byte) HEAD) {
                i++;
                continue;
            }
            int end = i + 2 > bytes.length ? Integer.MAX_VALUE : i + (bytes[i + 1] & 0xff) + 6;
            if (end > bytes.length) {
                break;
            }
            if (sum(bytes, i, end - 1) == bytes[end - 1]) {
                packets.add(new Packet(bytes[i + 2] & 0xff, bytes[i + 3] & 0xff, bytes[i + 4] & 0xff, Arrays.copyOfRange(bytes, i + 5, end - 1)));
            }
            i = end;
        }
        buffer.reset();
        buffer.write(bytes, i, bytes.length - i);
        return packets;
    }

    private static byte sum(byte[] bytes, int from, int end) {
        int sum = 0;
        for (int i = from; i < end; i++) {
            sum += bytes[i];
        }
        return (byte) sum;
    }

    /** The data, to be read in order as little-endian numbers. */
    public ByteBuffer buffer() {
        return ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** A buffer for data of the given size, to be filled in order with little-endian numbers. */
    public static ByteBuffer allocate(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
