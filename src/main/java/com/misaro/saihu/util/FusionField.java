/*
 * Holds mutable process-wide static values, such as session and user state and the server base
 * address. Any class can read or reassign them directly, with no synchronization.
 */
package com.misaro.saihu.util;

import com.misaro.saihu.model.City;
import com.misaro.saihu.model.DiscountArray;
import com.misaro.saihu.model.UserInfo;

public class FusionField {
    /**
     * Unlike the other object fields, this one starts as null until something assigns it.
     */
    public static DiscountArray discountArray;

    public static String token = "";
    public static final String SERVICE_URL = "http://service.example:8080";

    /**
     * 当前注册的手机号
     */
    public static String currentPhone = "";

    /**
     * 当前登录用户信息
     */
    public static UserInfo userInfo = new UserInfo();

    /**
     * header image cache path
     */
    public static String headerCachePath = "";

    public static City currentCity = new City();
}
