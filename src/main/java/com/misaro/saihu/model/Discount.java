/*
 * Plain holder pairing an int discount with an int coupon id; it has no annotations, so the field
 * names serve as the keys.
 */
package com.misaro.saihu.model;

public class Discount {
    //满多少优惠
    public int discount;

    //优惠劵id
    public int coupon;
}
