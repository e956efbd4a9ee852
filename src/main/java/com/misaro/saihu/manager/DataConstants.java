/*
 * Shared constants used with the network layer: Object sentinels that tag the result of a call,
 * and int codes that name the value type of a column.
 */
package com.misaro.saihu.manager;

/**
 * 这里放的是网络访问返回结果的常量
 *
 */
public class DataConstants {

    /**
     * Each sentinel is a separate new Object, so two sentinels can be told apart only by reference
     * comparison. They carry no data, and their order or position in the file has no meaning.
     */
    public static final Object SEARCH_GOODS_SUCCESS = new Object();
    //橱窗列表加载完成
    public static final Object SHOWCASE_LOAD_SUCCESS = new Object();

    public static final Object CATEGORY_LOAD_SUCCESS = new Object();
    //橱窗加载失败
    public static final Object SHOWCASE_LOAD_FAILED = new Object();
    //积分列表加载成功
    public static final Object JIFENG_LOAD_SUCCESS = new Object();

    public static final Object JIFENG_SIGNED_SUCCESS = new Object();

    public static final Object GOODS_DETAIL_INFO_LOAD_SUCCESS = new Object();

    public static final Object SELLER_INFO_LOAD_SUCCESS = new Object();
    //购物车列表加载成功
    public static final Object SHOPPINGCART_LIST_SUCCESS = new Object();
    //添加购物车成功
    public static final Object ADD_TO_SHOPPINGCART_SUCCESS = new Object();
    //删除购物车成功
    public static final Object REMOVE_FROM_SHOPPINGCART_SUCCESS = new Object();
    //住址列表加载成功
    public static final Object GET_ADDRESS_SUCCESS = new Object();
    //默认住址
    public static final Object GET_DEFAULT_ADDRESS_SUCCESS = new Object();

    public static final Object ADD_ADDRESS_SUCCESS = new Object();

    public static final Object EDIT_ADDRESS_SUCCESS = new Object();

    public static final Object DELETE_ADDRESS_SUCCESS = new Object();

    //创建订单成功
    public static final Object ADD_ORDER_SUCCESS = new Object();

    public static final Object GET_INVESTORDER_SUCCESS = new Object();

    //获取账户资料
    public static final Object GET_ACCOUNT_DATA = new Object();
    //获取区域资料
    public static final Object GET_AREA_DATA = new Object();

    public static final Object GET_USERINFO = new Object();

    /**
     * The column type codes run from 0 to 12 with no gaps and no repeats, so they can be used as
     * switch cases. A new type needs the next free number; reusing a value would merge two types.
     */
    public static final int COLUMN_TYPE_STRING = 0;
    public static final int COLUMN_TYPE_INTEGER = 1;
    public static final int COLUMN_TYPE_DOUBLE = 2;
    public static final int COLUMN_TYPE_BOOLEAN = 3;
    public static final int COLUMN_TYPE_JSONOBJECT = 4;
    public static final int COLUMN_TYPE_ARRARY = 5;
    public static final int COLUMN_TYPE_JSONARRARY = 6;
    public static final int COLUMN_TYPE_COLOR = 7;
    public static final int COLUMN_TYPE_SPEC = 8;

    /**
     * Codes 9 to 12 carry on the same sequence after the blank line.
     */
    public static final int COLUMN_TYPE_ORDER_GOODS = 9;
    public static final int COLUMN_TYPE_LIST_ORDER_GOODS = 10;
    public static final int COLUMN_TYPE_LONG = 11;
    public static final int COLUMN_TYPE_BADGE = 12;
}
