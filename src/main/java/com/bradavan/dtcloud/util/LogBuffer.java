/*
 * Collects timestamped messages in one buffer and sends the whole text under its tag to Logger.log
 * on flush, without clearing it.
 */
package com.bradavan.dtcloud.util;

public class LogBuffer
{
    private String tag;
    public StringBuffer buffer;

    public LogBuffer(String tagName)
    {
        tag = tagName;

        buffer = new StringBuffer();
    }

    public void flush()
    {
        Logger.log(tag, buffer.toString());
    }

    public void append(String message)
    {
        buffer.append("---" + TimeUtils.now() + "---" + message);
    }
}
