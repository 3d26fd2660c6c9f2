/*
 * Holds a shipment tracking reply: success flag, state, reason, carrier and order codes, and the
 * list of trace events.
 */
package com.evvaro.trueshare.model;

import java.util.List;

//物流信息
public class Logistic {

    public String state;
    public List<LogisticTraces> logisticTracesList;

    public String eBusinessID;
    public boolean success;

    public String logisticCode;
    public Logistic() {
    }

    public String orderCode;
    public String shipperCode;
    public String reason;

    public String shipper;
}
