/*
 * Names the three plugin task outcomes and the fixed code string each one reports, PE000 for
 * success through PE002 for a network timeout.
 */
package com.bramelio.plugin.conf.flags;

/** Outcome of a plugin task, with the code it is reported under. */
public enum BASIC_STATUS_CODE {
    HANDLE_SUCCESS("PE000"),
    HANDLE_ERROR("PE001"),
    HANDLE_NET_TIME_OUT("PE002");

    private final String code;

    BASIC_STATUS_CODE(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
