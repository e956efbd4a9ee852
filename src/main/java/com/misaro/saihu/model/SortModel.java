/*
 * Adds name and sortLetters, read from the JSON keys of the same names. CarAdapter shows
 * sortLetters as a section header wherever they change from the row above.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

public class SortModel extends Model {
    @SerializedName("name")
    public String name;
    @SerializedName("sortLetters")
    public String sortLetters;

    public String getName() {
        return name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
