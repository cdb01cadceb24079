package com.calvodex.pam360;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Requests as the server hands them to the classes: a logged-in user with roles, a CSRF cookie
 * and request parameters.
 */
public final class Requests {

    private Requests() {
    }

    /**
     * A request of the user from 192.0.2.10; parameters are given as name, value pairs.
     */
    public static HttpServletRequest request(String user, List<String> roles, String... parameters) {
        Map<String, String> parameterMap = new HashMap<>();
        for (int i = 0; i < parameters.length; i += 2) {
            parameterMap.put(parameters[i], parameters[i + 1]);
        }
        return (HttpServletRequest) Proxy.newProxyInstance(Requests.class.getClassLoader(), new Class<?>[]{HttpServletRequest.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter": return parameterMap.get((String) args[0]);
                        case "getCookies": return new Cookie[]{new Cookie("pmpcc", "csrf-" + user)};
                        case "getRemoteUser": return user;
                        case "getRemoteAddr": return "192.0.2.10";
                        case "isUserInRole": return roles.contains((String) args[0]);
                        case "toString": return "request of " + user + " " + parameterMap;
                        default: throw new UnsupportedOperationException(method.getName() + Arrays.toString(args));
                    }
                });
    }
}
