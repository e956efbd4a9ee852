/*
 * One city read by Gson, where JSON "name" fills cityName and "bady" fills bady. The
 * three-argument constructor also sets the inherited id.
 */
package com.misaro.saihu.model;

import com.google.gson.annotations.SerializedName;

public class City extends Model {


    @SerializedName("bady")
    public String bady;
    @SerializedName("name")
    public String cityName;



    public City(){

    }

    public City(int id, String bady, String cityName){
        this.id = id;
        this.bady = bady;
        this.cityName =cityName;
    }

}
