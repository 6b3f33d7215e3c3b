/*
 * Builds each endpoint address by appending a fixed path segment to BASE_URL, which is fixed once
 * when the class loads. Every method is a static getter with no parameters, so callers send any
 * request data separately. For example, LOGIN_URL() returns BASE_URL followed by
 * "bus-driver-login".
 */
package com.obnomex.schooledriver.Utils;

public class Url {

    /**
     * Each endpoint is appended directly to this base, so the trailing slash must remain. The
     * system property busportal.url, read once, points it at another server.
     */
    public static final String BASE_URL = System.getProperty("busportal.url", "https://www.busportal.example/api/public/api/");


    /**
     * BASE_URL is not a compile-time constant, so each call builds a new String. Callers can cache
     * the result, since it never changes while the process runs.
     */
    public static String LOGIN_URL() {
        return BASE_URL + "bus-driver-login";
    }

    public static String UPDATE_DRIVER_LOCATION_URL() {
        return BASE_URL + "bus-location-update";
    }

    public static String GET_PICK_DROP_URL() {
        return BASE_URL + "convey-student-pick-list";
    }

    public static String UPDATE_PICK_DROP_STATUS_URL() {
        return BASE_URL + "convey-student-pick-drop-update";
    }

    public static String UNDO_URL() {
        return BASE_URL + "convey-student-pick-drop-replace";
    }

    public static String GET_DRIVER_PROFILE_URL() {
        return BASE_URL + "bus-driver-profile";
    }

    public static  String GET_HOLIDAY_LIST_URL(){
        return BASE_URL + "get-holiday-list";
    }

    public static  String GET_EMERGENCY_CONTACT_URL(){
        return BASE_URL + "emergency-contact";
    }

    public static  String GET_SESSION_URL(){
        return BASE_URL + "get-session";
    }

    public static  String GET_ROUTE_DETAILS_URL(){
        return BASE_URL + "bus-stoppage-list";
    }

    public static String GET_ROUTE_STUDENT_LIST_URL(){
        return BASE_URL + "bus-stoppage-student-list";
    }

    public static String DRIVER_INFO_URL(){
        return  BASE_URL + "bus-driver-login-info";
    }

    public static String GET_OTP_URL(){return BASE_URL + "driver-login-otp";}

    public static String VERIFY_OTP_URL() {return  BASE_URL + "driver-otp-verify";}

}
