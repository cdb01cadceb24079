package com.adventnet.passtrix.utils;

import com.adventnet.i18n.I18N;

/**
 * Stand-in for the server class of this name. A message is its key followed by its arguments.
 */
public class I18NUtil {

    public static String getMsg(String key) {
        return I18N.getMsg(key, new Object[0]);
    }

    public static String getMsg(String key, String[] arguments) {
        return I18N.getMsg(key, arguments);
    }
}
