/*
 * Carries the auth token and message returned by a call. toString shows the token part only when
 * the token is non-null.
 */
package com.calvodex.pam360.sdk.model;

/**
 * Holds the Response details if any exception occurred or Registration is Successfully completed
 * 
 */
public class UserDetails {
    private String authtoken;
    private String message;

    public void setAuthtoken(String authtoken) {
        this.authtoken = authtoken;
    }

    public String getAuthtoken() {
        return authtoken;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString()
    {
        String authtokenStr="authtoken="+authtoken;
        // With token "abc" and message "ok" the result is "authtoken=abc, message=ok". With a null
        // token it is just "message=ok".
        if (null!=authtoken) return  authtokenStr + ", message=" + message;
        return "message="+message;

    }
}
