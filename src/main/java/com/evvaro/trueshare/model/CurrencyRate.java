/*
 * Holds a source currency with its target rates; Rate and Result are non-static inner classes, so
 * creating one needs an enclosing CurrencyRate instance.
 */
package com.evvaro.trueshare.model;

import java.util.List;

public class CurrencyRate {

    public String id;   //货币表中的id
    public String name;  //货币表中的name
    public String cname;
    public List<Rate> to_currency;

    public class Rate{
        public String id;
        public String name;
        public float exchange_rate;
    }

    public class Result{
        public int result;
        public List<CurrencyRate> array;
    }
}
