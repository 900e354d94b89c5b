package com.ellevik.txaflyer.bean;

/** A link state: see the STATE_ constants of ConnectBluetoothHelper. */
public class BluetoothOperatorBean {
    public final int state;

    public BluetoothOperatorBean(int state) {
        this.state = state;
    }
}
