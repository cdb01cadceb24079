package com.adventnet.iam.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the server class of this name.
 */
public class SecurityUtil {

    /** The cookie that carries the CSRF token. */
    private static final String CSRF_COOKIE = "pmpcc";

    /**
     * The CSRF token the request's cookie carries, or null.
     */
    public static String getCSRFCookie(HttpServletRequest request) {
        if (request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if (CSRF_COOKIE.equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }
}
