/*
 * Plain user profile on top of Model: contact details, icon, int user id, and a shop id and name.
 */
package com.misaro.saihu.model;

public class UserInfo extends Model {

    public String phone;
    public String name;
    public String email;
    public String icon;
    public int userId;
    public int shopId;
    public String shopName;
}
