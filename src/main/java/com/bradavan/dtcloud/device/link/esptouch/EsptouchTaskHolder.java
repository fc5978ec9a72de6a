/*
 * Adapts EsptouchExecutor to the EsptouchTask interface that the linkers use. The constructor
 * builds one executor per holder from the access-point details, and each method forwards to it.
 */
package com.bradavan.dtcloud.device.link.esptouch;

import android.content.Context;

import com.bradavan.dtcloud.device.link.esptouch.task.EsptouchDefaultParameter;
import com.bradavan.dtcloud.device.link.esptouch.task.EsptouchParameter;
import com.bradavan.dtcloud.device.link.esptouch.task.EsptouchExecutor;

import java.util.List;

public class EsptouchTaskHolder implements EsptouchTask {

    /**
     * Each holder gets its own default parameters, which are handed to the executor.
     */
    private EsptouchParameter parameter = new EsptouchDefaultParameter();

    public EsptouchExecutor task;

    public EsptouchTaskHolder(String apSsid, String apBssid, String apPassword, Context context) {
        task = new EsptouchExecutor(apSsid, apBssid, apPassword,
                context, parameter, true);
    }

    @Override
    public List<EsptouchResultItem> fetchResults(int size) {
        // A size of zero or below means no limit: fetchResults(0) asks the executor for
        // Integer.MAX_VALUE results, while fetchResults(3) passes 3 through unchanged.
        int newSize = size;
        if (size <= 0) {
            newSize = Integer.MAX_VALUE;
        } else {
            newSize = size;
        }
        return task.fetchResults(newSize);
    }

    @Override
    public void cancel() {
        task.cancel();
    }

    @Override
    public void addListener(EsptouchResultListener listener) {
        task.addListener(listener);
    }
}
