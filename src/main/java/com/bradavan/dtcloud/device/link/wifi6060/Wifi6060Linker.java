/*
 * Reuses the whole XLW 6060 link flow and swaps only the smart configuration call. It keeps its
 * own singleton, separate from Xlw6060Linker's.
 */
package com.bradavan.dtcloud.device.link.wifi6060;

import com.bradavan.dtcloud.device.link.xlw6060.Xlw6060Linker;

/**
 * Links a 6060 module through the XlwSuite V5 smart configuration; otherwise as Xlw6060Linker.
 */
public class Wifi6060Linker extends Xlw6060Linker {
    private static Wifi6060Linker instance;

    public static Wifi6060Linker getInstance() {
        if (instance == null) {
            synchronized (Wifi6060Linker.class) {
                if (instance == null) {
                    instance = new Wifi6060Linker();
                }
            }
        }
        return instance;
    }

    private Wifi6060Linker() {
    }

    @Override
    protected void startSmartConfig(int timeoutMs) {
        // Receives the 45 000 ms timeout from startLink, the same value the V3 call it replaces
        // gets.
        suite.SmartConfigV5_Start(ssid, password, timeoutMs);
    }
}
