/*
 * Plain pair of an int id and an int res, with no Gson annotations.
 */
package com.misaro.saihu.model;

public class HotBrand {
    public int id;
    public int res;
}
