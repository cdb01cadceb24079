package com.adventnet.passtrix.ldap.util;

import com.adventnet.passtrix.I18NUserUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the server class of this name.
 */
public class LDAPUtils {

    /**
     * The reason an LDAP bind failed, from the directory's message: the result code it names
     * (49 is wrong credentials), else the message itself.
     */
    public static String getFailedReason(String message) {
        Matcher code = Pattern.compile("error code (\\d+)").matcher(message == null ? "" : message);
        if (code.find()) {
            return "49".equals(code.group(1)) ? I18NUserUtil.getMsg("java.ldap.failed.invalid_credentials")
                    : I18NUserUtil.getMsg("java.ldap.failed.result_code", new Object[]{code.group(1)});
        }
        return I18NUserUtil.getMsg("java.ldap.failed.general", new Object[]{message});
    }
}
