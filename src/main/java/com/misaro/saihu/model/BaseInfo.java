/*
 * A plain id and name pair, both strings. The empty constructor lets the fields be filled in
 * later.
 */
package com.misaro.saihu.model;

public class BaseInfo {
    public String id;
    public String name;

    public BaseInfo() {
    }

    public BaseInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
