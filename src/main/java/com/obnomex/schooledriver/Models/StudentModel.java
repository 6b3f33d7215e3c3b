/*
 * Serializable holder for one student record: nine string fields with plain getters and setters
 * and no validation or logic. Every field except stdMobile starts as an empty string, so its
 * getter returns "" until it is set. The fields are package-private, so classes in this package
 * can read or write them without the accessors.
 */
package com.obnomex.schooledriver.Models;

import java.io.Serializable;

public class StudentModel implements Serializable {
    String stdId ="";
    String stdName ="";
    String stdClass ="";
    String stdSec ="";
    String stdRoll ="";
    String stdAddress ="";
    String stdImage ="";
    String guardianName ="";
    /**
     * This field has no initializer, unlike the others, so getStdMobile returns null until
     * setStdMobile is called; check for null before using it.
     */
    String stdMobile;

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

    public String getStdClass() {
        return stdClass;
    }

    public void setStdClass(String stdClass) {
        this.stdClass = stdClass;
    }

    public String getStdSec() {
        return stdSec;
    }

    public void setStdSec(String stdSec) {
        this.stdSec = stdSec;
    }

    public String getStdRoll() {
        return stdRoll;
    }

    public void setStdRoll(String stdRoll) {
        this.stdRoll = stdRoll;
    }

    public String getStdAddress() {
        return stdAddress;
    }

    public void setStdAddress(String stdAddress) {
        this.stdAddress = stdAddress;
    }

    public String getStdImage() {
        return stdImage;
    }

    public void setStdImage(String stdImage) {
        this.stdImage = stdImage;
    }

    public String getStdMobile() {
        return stdMobile;
    }

    public void setStdMobile(String stdMobile) {
        this.stdMobile = stdMobile;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }
}
