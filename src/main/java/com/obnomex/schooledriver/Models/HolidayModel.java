/*
 * Holds one holiday as plain strings, covering its name, dates, type and day count. Setters store
 * each value as given, and this class never parses or checks any of them. Being Serializable lets
 * an instance be put into an Intent or Bundle as an extra.
 */
package com.obnomex.schooledriver.Models;

import java.io.Serializable;

/**
 * One holiday of the session. Every field starts as an empty string.
 */
public class HolidayModel implements Serializable {
    String id ="";
    String holidayName ="";
    String fromDate ="";
    String toDate ="";
    String holidayType ="";
    /**
     * The day count is text, so it is shown without conversion. An unset count reads as an empty
     * string, not zero.
     */
    String numberOfDays ="";

    /**
     * id has a setter but no getter, so it is stored here but cannot be read back through this
     * class.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getHolidayName() {
        return holidayName;
    }

    public void setHolidayName(String holidayName) {
        this.holidayName = holidayName;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getHolidayType() {
        return holidayType;
    }

    public void setHolidayType(String holidayType) {
        this.holidayType = holidayType;
    }

    public String getNumberOfDays() {
        return numberOfDays;
    }

    public void setNumberOfDays(String numberOfDays) {
        this.numberOfDays = numberOfDays;
    }
}
