package com.ellevik.txaflyer.bluetooth.bean;

import java.nio.ByteBuffer;

/** Broadcast 0x10: u16 voltage in tenths of a volt, u8 level in percent. */
public class FoilBatteryInfo {
    private final float battery_voltage;
    private final int battery_level;

    public FoilBatteryInfo(ByteBuffer data) {
        battery_voltage = (data.getShort() & 0xffff) / 10f;
        battery_level = data.get() & 0xff;
    }

    public float getBattery_voltage() {
        return battery_voltage;
    }

    public int getBattery_level() {
        return battery_level;
    }
}
