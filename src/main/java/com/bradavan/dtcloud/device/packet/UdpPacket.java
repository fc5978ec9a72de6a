/*
 * Decodes one UDP datagram made of a 13-byte header and a body. The constructor only wraps the
 * bytes in a DataInputStream, and parse must then run once. It reads the header fields in wire
 * order, checks the declared length and sets category and subType. toDeviceInfo turns a body of
 * '&'-joined "key$value" pairs into a DeviceInfo. parse collects its log text locally and writes
 * it to the LogBuffer once, either before throwing on a bad length or after reading the body.
 */
package com.bradavan.dtcloud.device.packet;

import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.ByteUtils;
import com.bradavan.dtcloud.util.LogBuffer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UdpPacket extends PacketBase {

	public int version = 1;
	public int protocolType;
	public int totalLength;
	public String checksum;
	public int extend = 0;
	public byte[] body;
	/**
	 * Chooses how readLength and readInt decode: true uses DataInputStream's big-endian reads, and
	 * false passes raw bytes to ByteUtils. Nothing in this class sets it, so parse takes the
	 * ByteUtils path.
	 */
	private boolean useShortLength = false;

	private String tag = "UdpReceivePacket";

	private LogBuffer logs;
	private DataInputStream stream;	
	
	public UdpPacket(byte[] data, LogBuffer logger) 
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		this.stream = new DataInputStream(bais);
		this.logs = logger;
     }

    /**
     * 读取Length字段。
     * @param stream
     * @return
     * @throws IOException 
     */
    private int readLength(DataInputStream stream) throws IOException
    {
        if (this.useShortLength)
        {
            return stream.readUnsignedShort();
        }
        else
        {
            return this.readShort(stream);
        }
    }

	/**
	 * 从流读取指定长度的字节数组。
	 */
	private byte[] readBytes(DataInputStream stream, int length) throws IOException {
    	byte[] buffer = new byte[length];
    	// ByteArrayInputStream copies the smaller of length and the bytes left; parse checks
    	// available() first, so the body is always filled.
    	stream.read(buffer, 0, length);
    	return buffer;
    }
	
	/**
	 * 从流读取一个短整型属性。
	 */
    private  short readShort(DataInputStream stream) throws IOException
    {
    	byte[] bytes = new byte[2];
	    // Unlike readUnsignedShort, read() here does not fail at end of stream, so missing bytes
	    // just stay zero.
	    stream.read(bytes);
	    return ByteUtils.bytesToShort(bytes);
    }
    
   
    /**
     * 读取整型。
     * @param stream
     * @return
     * @throws IOException
     */
    private int readInt(DataInputStream stream) throws IOException
    {
        if (this.useShortLength)
        {
            return stream.readInt();
        }
        else
        {
            return readIntLittle(stream);
        }
    }

   /**
    * 从流读取4个字节并转换为整型属性。
    */
    private int readIntLittle(DataInputStream stream) throws IOException
    {
	    byte[] bytes = new byte[4];
	    stream.read(bytes);
	    return ByteUtils.bytesToInt(bytes);
    }
    
    /**
     * 读取无符号单字节属性。
     * @param stream
     * @return
     * @throws IOException
     */
    private int readUnsignedByte(DataInputStream stream) throws IOException
    {
        return stream.readUnsignedByte();
    }
    /**
     * 解析包体中的键值对为DeviceInfo
     *
     * @param data 包体数据
     * @return DeviceInfo
     */
    public DeviceInfo toDeviceInfo(byte[] data) throws UnsupportedEncodingException
    {
		StringBuffer logBuffer = new StringBuffer();
    	String udpValue = new String(data, "utf-8");
    	
        String[] infos = udpValue.split("&");
        
        DeviceInfo info = new DeviceInfo();
        // Pairs are applied in order, so a repeated key keeps its last value; unknown keys are
        // skipped.
        for (String item : infos)
        {
            // Limit -1 keeps trailing empty strings, so "type$" gives ["type", ""] and not
            // ["type"]. Keys are trimmed and matched ignoring case, while values are used
            // untrimmed.
            String[] itemArray = item.split("\\$", -1);
            if (itemArray[0].trim().equalsIgnoreCase("ip"))
            {
				// For ip, mac and k6, an item with no '$' has no index 1, so an
				// ArrayIndexOutOfBoundsException leaves the method.
				logBuffer.append("--ip=" + itemArray[1]);
                info.setIp(itemArray[1]);
            }
            else if (itemArray[0].trim().equalsIgnoreCase("mac"))
            {
                info.setMac(itemArray[1]);
				logBuffer.append("--mac=" + itemArray[1]);
            }
            else if (itemArray[0].trim().equalsIgnoreCase("k2"))
            {
                try {
                	// A non-integer value is only printed, version stays unset and the loop
                	// continues. The k10 branch below works the same way for the flag.
                	info.setVersion(Integer.valueOf(itemArray[1]));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				logBuffer.append("--state=" + itemArray[1]);
            }
            else if (itemArray[0].trim().equalsIgnoreCase("type"))
            {
				// A type with no value ("type" or "type$") is stored as the literal "null".
				if (itemArray.length <= 1 || itemArray[1].isEmpty()){
					info.setProductType("null");
					logBuffer.append("--type=null");
				} else {
					info.setProductType(itemArray[1]);
					logBuffer.append("--type=" + itemArray[1]);
				}
            }
            else if (itemArray[0].trim().equalsIgnoreCase("k10"))
            {
            	try {
            		info.setFlag(Integer.valueOf(itemArray[1]));
				} catch (Throwable e) {
					e.printStackTrace();
				}
				logBuffer.append("--firmwareResult=" + itemArray[1]);
            }
            else if (itemArray[0].trim().equalsIgnoreCase("k6"))
            {
                info.setToken(itemArray[1]);
				logBuffer.append("--cmdUser=" + itemArray[1]);
            }
		}
    	
        // Never null: the caller gets either a DeviceInfo, possibly with no fields set, or an
        // exception.
        return info;
    }
  
	/**
	 * 解析数据包属性: 报文数据, 报文类型(category), 命令字(subType)
	 */
	public void parse() throws IOException {
		StringBuffer logBuffer = new StringBuffer();
		// Two bytes. 9 marks a text body (category 1) and 14 a binary one (category 2); any other
		// value leaves category as it was.
		this.protocolType = this.readLength(this.stream);
		logBuffer.append("--protocolType=" + this.protocolType);
		if (this.protocolType == 9)
		{
			category = 1;
		}
		else if (this.protocolType == 14)
		{
			category = 2;
		}
		this.version = this.readUnsignedByte(this.stream);
		logBuffer.append("--version=" + this.version);
		this.totalLength = this.readInt(this.stream);
		logBuffer.append("--totalLength=" + this.totalLength);
		this.checksum = ByteUtils.bytesToHex(this.readBytes(this.stream, 2));
		logBuffer.append("--checksum=" + this.checksum );
		this.extend = this.readInt(this.stream);
		logBuffer.append("--extend=" + this.extend);
		
		// 包头长度固定为13
		int len = this.totalLength - 13;
		logBuffer.append("--bodyLength=" + len);
		// Rejects lengths below the header or beyond the bytes left; any bytes after the body are
		// ignored.
		if (len < 0 || len > this.stream.available())
		{
			this.logs.append(logBuffer.toString());
			throw new IOException("Invalid packet length: " + this.totalLength);
		}
		this.body = this.readBytes(this.stream, len);
		logBuffer.append("--bodyStr=" + (this.protocolType == 14 ? ByteUtils.bytesToHex(this.body) : new String(this.body)));
		this.logs.append(logBuffer.toString());
		
		if (this.category == 2)
		{
			// Reads two body bytes, so a binary body shorter than that throws
			// ArrayIndexOutOfBoundsException after the log has been written.
			if (this.body[0] == 'T' && this.body[1] == 'T') {
				subType = 102;
			} 
			else {
				subType = 101;
			}
		}
	}
}
