// Stand-in for the screening library's device side (library not served): a renderer's refusal of an action, with an error code.
package com.toupin.lib.screening.device;

public class ActionException extends Exception {

    private final int code;

    public ActionException(int code, String reason) {
        super(reason);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
