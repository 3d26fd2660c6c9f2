/*
 * Holds one tracking event: accept time, station text and remark.
 */
package com.evvaro.trueshare.model;

public class LogisticTraces {
    public String acceptTime;
    public String acceptStation;
    public String remark;

}
