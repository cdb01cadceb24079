package com.calvodex.passtrix.framework.persistence;

import com.adventnet.client.view.web.ViewContext;
import com.adventnet.passtrix.PersistenceHandler;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the server class of this name: the logged-in user of a request.
 */
public class PasstrixliteUtil {

    public static String getUserName(HttpServletRequest request) {
        return request.getRemoteUser();
    }

    /**
     * The id of the user whose request this thread serves, or null.
     */
    public static Long getUserId() {
        ViewContext current = ViewContext.getCurrentContext();
        return current == null ? null : PersistenceHandler.getUserId(getUserName(current.getRequest()));
    }
}
