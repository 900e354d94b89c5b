package com.ellevik.txaflyer.bluetooth.bean;

import java.nio.ByteBuffer;

/** Broadcast 0x11: u16 activation day (days since 2019-01-01), s8 motor temperature in °C. */
public class FoilSystemStatus {
    private final int activation_time;
    private final int motor_temperature;

    public FoilSystemStatus(ByteBuffer data) {
        activation_time = data.getShort() & 0xffff;
        motor_temperature = data.get();
    }

    public int getActivation_time() {
        return activation_time;
    }

    public int getMotor_temperature() {
        return motor_temperature;
    }
}
