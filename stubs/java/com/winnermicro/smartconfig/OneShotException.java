// Stand-in for the WinnerMicro oneshot library's error (the vendor jar is not served).
package com.winnermicro.smartconfig;

public class OneShotException extends Exception {
    private final int errorId;

    public OneShotException(int errorId) {
        super("oneshot error " + errorId);
        this.errorId = errorId;
    }

    public int getErrorID() {
        return errorId;
    }
}
