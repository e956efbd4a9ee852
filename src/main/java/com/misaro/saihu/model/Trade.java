/*
 * Subclass of Model adding only a created string; with no annotation, its key is "created".
 */
package com.misaro.saihu.model;

public class Trade extends Model {

    public String created;

}
