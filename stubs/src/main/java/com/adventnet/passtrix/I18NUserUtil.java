package com.adventnet.passtrix;

import com.adventnet.i18n.I18N;

/**
 * Stand-in for the server class of this name. The server's message texts are not here: a
 * message is its key followed by its arguments.
 */
public class I18NUserUtil {

    public static String getMsg(String key) {
        return I18N.getMsg(key, new Object[0]);
    }

    public static String getMsg(String key, Object[] arguments) {
        return I18N.getMsg(key, arguments);
    }

    public static String getI18NMsg(String key, Object[] arguments) {
        return I18N.getMsg(key, arguments);
    }
}
