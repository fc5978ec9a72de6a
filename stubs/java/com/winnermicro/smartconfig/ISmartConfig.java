// Stand-in for the WinnerMicro oneshot library's config session (the vendor jar is not served).
package com.winnermicro.smartconfig;

public interface ISmartConfig {
    boolean startConfig(String password) throws OneShotException;

    void stopConfig();
}
