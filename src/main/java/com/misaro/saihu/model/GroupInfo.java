/*
 * Subclass of BaseInfo that adds nothing; its constructors pass id and name straight through.
 */
package com.misaro.saihu.model;

public class GroupInfo extends BaseInfo {
    public GroupInfo() {
    }

    public GroupInfo(String id, String name) {
        super(id, name);
    }
}
