package com.obnomex.schooledriver.Models;

import java.io.Serializable;

/**
 * One stoppage of the vehicle's route. Every field starts as an empty string.
 */
public class RouteModel implements Serializable {
    String id ="";
    String name ="";
    String lat ="";
    String lng ="";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
