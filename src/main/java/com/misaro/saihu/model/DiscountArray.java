/*
 * Holds a list of coupon ids next to an Integer-to-Integer map; both start empty.
 */
package com.misaro.saihu.model;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscountArray {
    public ArrayList<Integer> discountCoupon = new ArrayList<>();

    public HashMap<Integer,Integer> discouts = new HashMap<>();

}
