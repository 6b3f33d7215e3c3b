package com.obnomex.schooledriver.Models;

import java.io.Serializable;

/**
 * One emergency contact: the person and the number to call. Both start as empty strings.
 */
public class EmergencyModel implements Serializable {
    String name ="";
    String num ="";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}
