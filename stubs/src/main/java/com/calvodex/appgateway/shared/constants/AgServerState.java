package com.calvodex.appgateway.shared.constants;

import com.adventnet.passtrix.I18NUserUtil;

/**
 * Stand-in for the server class of this name: the states of an application gateway, by the
 * code stored in AG_Gateways.STATE.
 */
public enum AgServerState {

    RUNNING(1, "java.application_gateway.running"),
    STOPPED(2, "java.application_gateway.stopped"),
    DISABLED(3, "java.PMPUtils.disabled"),
    PENDING_VERIFICATION(4, "java.application_gateway.pending_verification");

    private final int code;
    private final String messageKey;

    AgServerState(int code, String messageKey) {
        this.code = code;
        this.messageKey = messageKey;
    }

    public int get() {
        return code;
    }

    public static AgServerState of(long code) {
        for (AgServerState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        throw new IllegalArgumentException("No gateway state " + code);
    }

    /**
     * The state's display text.
     */
    public static String getString(int code) {
        return I18NUserUtil.getMsg(of(code).messageKey);
    }
}
