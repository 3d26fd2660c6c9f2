/*
 * Holds a cart summary: fee totals as boxed doubles, the valid and invalid cart lists, a newest
 * creation time and a loose user-profile map.
 */
package com.evvaro.trueshare.model;

import java.util.List;
import java.util.Map;

public class AllCartInfo {
    public Double goodsFee;
    public Double saveFee;
    public Double shippingFee;
    public Double originalShippingFee;
    public Double totalFee;
    public Double freeShippingLimitation;
    public List<Cart> validCarts;
    public List<Cart> invalidCarts;

    public String maxCreateTime;
    public Map<String,Object> userProfile;
}
