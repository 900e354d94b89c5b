package com.ellevik.txaflyer.bluetooth.bean;

import java.nio.ByteBuffer;

/** Broadcast 0x12: u8 angle sensor magnet strength, u8 handle battery level in percent. */
public class HandleSystemStatus {
    private final int angle_sensor_magnet_strength;
    private final int battery_level;

    public HandleSystemStatus(ByteBuffer data) {
        angle_sensor_magnet_strength = data.get() & 0xff;
        battery_level = data.get() & 0xff;
    }

    public int getAngle_sensor_magnet_strength() {
        return angle_sensor_magnet_strength;
    }

    public int getBattery_level() {
        return battery_level;
    }
}
