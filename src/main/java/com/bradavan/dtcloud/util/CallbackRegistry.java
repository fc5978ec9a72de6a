/*
 * Tracks callbacks waiting for a device reply by command id: dispatch completes each matching
 * entry with success, while a PendingCallback run by the shared Timer reports a 408 timeout unless
 * a reply marked it done first.
 */
package com.bradavan.dtcloud.util;

import com.bradavan.dtcloud.push.DTIOperateCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallbackRegistry
{
    /**
     * Copy-on-write, so dispatch iterates a snapshot while expire may remove entries from the
     * timer thread.
     */
    private static CopyOnWriteArrayList<PendingCallback> pending = new CopyOnWriteArrayList<>();
    private static Timer timer = new Timer();

    public static class PendingCallback extends TimerTask
    {
        public DTIOperateCallback callback;
        public int command;
        public boolean done;

        @Override
        public void run()
        {
            expire();
        }

        public void expire()
        {
            pending.remove(this);
            // dispatch sets done before removing the entry, so a task that fires afterwards
            // reports no failure.
            if (!done)
            {
                if (callback != null)
                {
                    callback.onFail(null, 408, "远程设备超时");
                }
            }
        }

        public void onReceive(String id, String cmd, byte[] data)
        {
            if (callback != null)
            {
                // The id, cmd and data are not passed on; the callback only receives "OK" with
                // code 0.
                callback.onSuccess("OK", 0);
            }
        }
    }

    /**
     * 分发回调结果
     * @param id 设备id
     * @param cmd 命令码
     * @param data 数据
     * @param command 唯一id，用于区分不同的回调
     */
    public static synchronized void dispatch(String id, String cmd, byte[] data, int command)
    {
        List<PendingCallback> list = new ArrayList<>();
        for (PendingCallback p : pending)
        {
            if (p.command == command)
            {
                list.add(p);
                p.done = true;
                p.onReceive(id, cmd, data);
            }
        }

        // Removed after the loop, so every entry with that command id is completed, not just the
        // first.
        pending.removeAll(list);
    }
}
