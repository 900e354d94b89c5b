package com.ellevik.txaflyer.bluetooth.bean;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Reply to 0x03: u8 index, f32 value, ASCII name. */
public class ParamsData {
    public final int index;
    public final float value;
    public final String paramName;

    public ParamsData(ByteBuffer data) {
        index = data.get() & 0xff;
        value = data.getFloat();
        paramName = StandardCharsets.US_ASCII.decode(data).toString();
    }
}
