package com.ellevik.txaflyer.bluetooth.bean;

import java.nio.ByteBuffer;

/** Broadcast 0x13: u8 water sensor (1 in water), u8 angle sensor (0 good, else its fault code). */
public class SensorStatus {
    private final int water_sensor;
    private final int angle_sensor;

    public SensorStatus(ByteBuffer data) {
        water_sensor = data.get() & 0xff;
        angle_sensor = data.get() & 0xff;
    }

    public int getWater_sensor() {
        return water_sensor;
    }

    public int getAngle_sensor() {
        return angle_sensor;
    }
}
