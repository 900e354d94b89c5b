/*
 * Holds one reset status code, given at construction and never changed.
 */
package com.ellevik.txaflyer.bean;

public class ResetDataBeanResult {
    /** 1 reset, 2 failed. */
    public final int status;

    public ResetDataBeanResult(int status) {
        this.status = status;
    }
}
