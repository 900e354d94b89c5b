package com.ellevik.txaflyer.bluetooth.bean;

public class UpgradeBean {
    public static final int SUCCESS = 1, FAIL = 2, TIME_OUT = 3, PROGRESS = 4;

    public final int status;
    /** Percent of the image sent, for status PROGRESS. */
    public final int progress;

    public UpgradeBean(int status, int progress) {
        this.status = status;
        this.progress = progress;
    }
}
