/*
 * Holds one HTTP call's request details and outcome. AsyncCall fills in the URL, JSON sent and
 * tokens before sending, then adds the code, message and body or error. It passes the Response to
 * the listener, and its toString is used for logging.
 */
package com.obnomex.schooledriver.WebServiceHelper;

public class Response {
    /**
     * Stays 0 when the call failed before a status line was read; AsyncCall treats any value but
     * 200 as failure.
     */
    private int responseCode;
    /**
     * The strings start empty rather than null, so a field that is never set reads as "".
     */
    private String responseMessage = "";
    private String responseBody = "";
    private String responseError = "";
    private String url = "";

    private String jsonSent = "";
    private String AuthToken = "";
    private String DBToken = "";

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getResponseError() {
        return responseError;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseError(String responseError) {
        this.responseError = responseError;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJsonSent() {
        return jsonSent;
    }

    public void setJsonSent(String jsonSent) {
        this.jsonSent = jsonSent;
    }

    public String getAuthToken() {
        return AuthToken;
    }

    public void setAuthToken(String authToken) {
        AuthToken = authToken;
    }

    public String getDBToken() {
        return DBToken;
    }

    public void setDBToken(String DBToken) {
        this.DBToken = DBToken;
    }

    /**
     * A non-empty value prints as ***, while null or empty prints as it is: AuthToken "abc" shows
     * as AuthToken='***' and an empty one as AuthToken=''. The message, error, url and body are
     * printed in full.
     */
    @Override
    public String toString() {
        // Tokens and the JSON sent, which may carry the mobile, school code or OTP, are masked
        // because this string is written to the log
        return "Response{" +
                "\nresponseCode=" + responseCode +
                "\n, responseMessage='" + responseMessage + '\'' +
                "\n, responseError='" + responseError + '\'' +
                "\n, url='" + url + '\'' +
                "\n, jsonSent='" + (jsonSent == null || jsonSent.isEmpty() ? jsonSent : "***") + '\'' +
                "\n, AuthToken='" + (AuthToken == null || AuthToken.isEmpty() ? AuthToken : "***") + '\'' +
                "\n, DBToken='" + (DBToken == null || DBToken.isEmpty() ? DBToken : "***") + '\'' +
                "\n, responseBody='" + responseBody + '\'' +
                "\n}";
    }
}
