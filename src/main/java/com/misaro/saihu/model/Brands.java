/*
 * Wraps a list of SortModel entries named brands, starting empty.
 */
package com.misaro.saihu.model;

import java.util.ArrayList;

public class Brands {
    public ArrayList<SortModel> brands = new ArrayList<>();
}
