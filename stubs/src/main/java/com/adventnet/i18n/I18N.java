package com.adventnet.i18n;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Stand-in for the server class of this name. The server's message texts are not here: a
 * message is its key followed by its arguments, e.g. "java.key: a, b".
 */
public class I18N {

    public static String getMsg(String key, Object[] arguments) {
        if (arguments == null || arguments.length == 0) {
            return key;
        }
        return key + ": " + Arrays.stream(arguments).map(String::valueOf).collect(Collectors.joining(", "));
    }
}
