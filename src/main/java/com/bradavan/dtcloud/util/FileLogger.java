/*
 * Appends log lines to debug.log under the dtcloud/log storage directory through one background
 * thread: log formats a line and queues it, and the writer thread started by the constructor takes
 * lines in order, writes and flushes each one.
 */
package com.bradavan.dtcloud.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.concurrent.LinkedBlockingQueue;

public class FileLogger
{
    private static FileLogger instance;

    private LinkedBlockingQueue<String> queue;
    private LogWriterThread writerThread;

    public static FileLogger getInstance()
    {
        if (instance == null)
        {
            synchronized (FileLogger.class)
            {
                // The second check inside the lock keeps two threads that both passed the first
                // check from creating two loggers.
                if (instance == null)
                {
                    instance = new FileLogger();
                }
            }
        }

        return instance;
    }

    private FileLogger()
    {
        queue = new LinkedBlockingQueue<>();

        writerThread = new LogWriterThread();
        writerThread.start();
    }

    public void log(String tag, String message)
    {
        try
        {
            String header = String.format("----------%s----------%s----------%s", TimeUtils.now(), tag, message);
            // The queue is unbounded, so add does not block the caller or wait on disk I/O.
            queue.add(header);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    private class LogWriterThread extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                File dir = StorageUtils.getDirectory("/dtcloud/log");
                String path = dir.getAbsolutePath();


                File logFile = new File(path + File.separator + "debug.log");
                if (!logFile.exists())
                    logFile.createNewFile();

                FileWriter writer = new FileWriter(logFile, true);
                PrintWriter printerWriter = new PrintWriter(writer);
                String line = null;
                for (;;)
                {
                    // take blocks until a line arrives, so the thread waits here when idle and
                    // never leaves the loop normally.
                    line = queue.take();

                    printerWriter.print(line);
                    printerWriter.print("\r\n");
                    printerWriter.flush();
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
                // After any failure the singleton is cleared so the next getInstance builds a new
                // queue and thread; lines still in the old queue are not written.
                instance = null;
            }
        }
    }
}
