/*
 * A thread that owns one DatagramSocket, receives datagrams in a polling loop and passes each one
 * to an XlwUdpListener, while SocketSend lets other threads send through the same socket. The
 * socket opens through BindPort, or on the first send if still closed. The loop idles in 10 ms
 * sleeps until both a socket and a listener exist. Passing false to SetRunning ends the loop,
 * which then closes the socket.
 */
package com.renrolor.xlwsuite;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class XlwUdp extends Thread {
	private 		XlwUdpListener m_listener				= null;
	private         DatagramSocket  m_socketUdp 			= null;
	private         Boolean			m_bRunning				= true;
	/**
	 * 0 lets the system pick a free port.
	 */
	private 		int				m_localPort				= 0;
	
	/**
	 * Reopens the socket on the new port.
	 */
	public void BindPort(int port) {
		m_localPort=port;
    	// Opens the socket even before start(). The result is ignored; on failure the field stays
    	// null, so the loop keeps idling and SocketSend tries to open again.
    	SocketOpen();
	}
	public void SetRunning(Boolean bRunning) {
		m_bRunning		= bRunning;
	}
    private void SocketClose() {
        try{
            if(m_socketUdp!=null) {
            	m_socketUdp.close();
            }
            m_socketUdp	= null;
        }
        catch(Exception ex){}  
    }
    private boolean SocketOpen() {
    	try {
    		// Closing the old socket first frees its port before the new bind.
    		if(m_socketUdp!=null) {
    			m_socketUdp.close();
    		}
        	if(m_localPort==0) {
        		m_socketUdp = new DatagramSocket();
        	}
        	else {
        		m_socketUdp = new DatagramSocket(m_localPort);
        	}
        	// The 1 ms receive timeout lets run() see m_bRunning change.
        	m_socketUdp.setSoTimeout(1);		// 超时 1 ms
    	}
    	catch (IOException e) 
        {
    		SocketClose();
    		return false;
        }
    	return true;
    }
    
	@Override
	public void run() {
		/* udp 通信 */
		byte[]  			  buffer  	= new byte[2048];		// 最大的接收尺寸
		// One buffer and packet are reused for every receive, so a listener must copy anything it
		// keeps before onReceive returns.
		DatagramPacket		revpkt 		= new DatagramPacket(buffer, buffer.length);	
		int 				packetLen 	= 0;				
		String				strIPAdress;
		int					iPort;
		
		while(m_bRunning) {
			if(m_socketUdp==null || m_listener==null ) {
				SystemClock.sleep(10);
				continue;
			}
			try {
				// 接收UDP
				m_socketUdp.receive(revpkt);
				packetLen  			= revpkt.getLength();
				strIPAdress			= revpkt.getAddress().getHostAddress();
				iPort				= revpkt.getPort();
				if(this.m_listener!=null) {
					// The callback runs on this receive thread.
					m_listener.onReceive(strIPAdress,iPort,buffer,packetLen);		// 接收包
				}
			}
			catch (java.net.SocketTimeoutException e) {
				// nothing arrived within 1 ms: look at m_bRunning again
			}
			catch (IOException e) {
				// Any other receive error reopens the socket on the same port, and the loop
				// carries on.
				SocketClose();
				SocketOpen();
			}
		}
		SocketClose();
	}
	public void	SetXlwUdpListener(XlwUdpListener listener) {
		m_listener = listener;
	}
	public boolean	SocketSend(String remoteIp,int remotePort,byte[] buffData,int buffDataLen) {
		InetAddress ipWrite;
		try {
			if (m_socketUdp == null)
				SocketOpen();
			// the receive thread may close and clear the field meanwhile
			DatagramSocket socket = m_socketUdp;
	        if (socket == null)
	        	return false;
	        ipWrite = InetAddress.getByName(remoteIp);
            DatagramPacket packet = new DatagramPacket(buffData, buffDataLen, ipWrite, remotePort);
            socket.send(packet); 		// 发送	    
		} 
		catch (IOException e1) {
			return false;
		}    
		return true;
	}
	public boolean	SocketSend(String remoteIp,int remotePort,String strData) {
		// Uses the platform default charset.
		byte[] bData = strData.getBytes();
		return SocketSend(remoteIp,remotePort,bData,bData.length);
	}
	public interface XlwUdpListener {
		// 收到UDP包
		 void	onReceive(String remoteIp,int remotePort,byte[] buffData,int buffDataLen);	
	}

}
