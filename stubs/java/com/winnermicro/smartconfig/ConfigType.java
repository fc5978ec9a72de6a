// Stand-in for the WinnerMicro oneshot library's config types (the vendor jar is not served).
package com.winnermicro.smartconfig;

public enum ConfigType {
    UDP
}
