/*
 * Serializable holder for one helper record: nine string fields, each with a plain getter and
 * setter and no validation or other logic. Every field starts as an empty string, so a new or
 * partly filled object returns "" rather than null from its getters; a setter given null does
 * store null. The fields are package-private, so code in the same package can change them without
 * going through the setters.
 */
package com.obnomex.schooledriver.Models;

import java.io.Serializable;

public class HelperModel implements Serializable {
    /**
     * Kept as text; nothing here checks that it is numeric, non-empty or unique.
     */
    String helperId ="";
    String helperName ="";
    String helperMob ="";
    String helperAltrMob ="";
    String helperDob ="";
    String helperAdd ="";
    String helperIdProof ="";
    String helperExp ="";
    String helperImg ="";

    public String getHelperId() {
        return helperId;
    }

    public void setHelperId(String helperId) {
        this.helperId = helperId;
    }

    public String getHelperName() {
        return helperName;
    }

    public void setHelperName(String helperName) {
        this.helperName = helperName;
    }

    public String getHelperMob() {
        return helperMob;
    }

    public void setHelperMob(String helperMob) {
        this.helperMob = helperMob;
    }

    public String getHelperAltrMob() {
        return helperAltrMob;
    }

    public void setHelperAltrMob(String helperAltrMob) {
        this.helperAltrMob = helperAltrMob;
    }

    public String getHelperDob() {
        return helperDob;
    }

    public void setHelperDob(String helperDob) {
        this.helperDob = helperDob;
    }

    public String getHelperAdd() {
        return helperAdd;
    }

    public void setHelperAdd(String helperAdd) {
        this.helperAdd = helperAdd;
    }

    public String getHelperIdProof() {
        return helperIdProof;
    }

    public void setHelperIdProof(String helperIdProof) {
        this.helperIdProof = helperIdProof;
    }

    public String getHelperExp() {
        return helperExp;
    }

    public void setHelperExp(String helperExp) {
        this.helperExp = helperExp;
    }

    public String getHelperImg() {
        return helperImg;
    }

    public void setHelperImg(String helperImg) {
        this.helperImg = helperImg;
    }
}
