/*
 * Gson wrapper that maps the JSON array "comments" onto a list of MyComment.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MyComments {

    @SerializedName("comments")
    public ArrayList<MyComment> comments= new ArrayList<>();

}
