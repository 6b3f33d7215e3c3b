/*
 * Carries one student's pick/drop data as strings plus a single int status. Values go in through
 * setters and come back through getters. The class has no logic of its own, so any ordering or
 * marking of rows by status is done by the code that reads isUndo.
 */
package com.obnomex.schooledriver.Models;

import java.io.Serializable;

/**
 * One student row of the pick/drop list. String fields start empty, as in StudentModel; isUndo is
 * the row's status: 0 pending, 1 already picked or dropped.
 */
public class PickupModel implements Serializable {
    String id ="";
    String stdId ="";
    String stdName ="";
    String className ="";
    String roll ="";
    String sec ="";
    String address ="";
    String photo ="";
    String mobile ="";
    String guardian ="";
    /**
     * isUndo is a primitive int with no initializer, so a new row starts at 0, the pending state.
     */
    int isUndo;

    /**
     * As in HolidayModel, id can be written but not read back: there is no getId.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getStdId() {
        return stdId;
    }

    public void setStdId(String stdId) {
        this.stdId = stdId;
    }

    public String getStdName() {
        return stdName;
    }

    public void setStdName(String stdName) {
        this.stdName = stdName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getRoll() {
        return roll;
    }

    public void setRoll(String roll) {
        this.roll = roll;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGuardian() {
        return guardian;
    }

    public void setGuardian(String guardian) {
        this.guardian = guardian;
    }

    public int getIsUndo() {
        return isUndo;
    }

    /**
     * Any int is stored as given; nothing here limits the value to 0 or 1.
     */
    public void setIsUndo(int isUndo) {
        this.isUndo = isUndo;
    }
}
