package com.ellevik.txaflyer.bluetooth.bean;

import java.nio.ByteBuffer;

/** Broadcast 0x14: s8 handle signal strength, s8 foil signal strength, both in dBm. */
public class SignalBean {
    private final int handle_rss;
    private final int foil_rss;

    public SignalBean(ByteBuffer data) {
        handle_rss = data.get();
        foil_rss = data.get();
    }

    public int getHandle_rss() {
        return handle_rss;
    }

    public int getFoil_rss() {
        return foil_rss;
    }
}
