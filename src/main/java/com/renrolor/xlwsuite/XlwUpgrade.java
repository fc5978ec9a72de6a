/*
 * Runs a device firmware upgrade over UDP. run() schedules ThreadUpgrade on a single-thread
 * executor. That task turns an http URL into host, port and file fields, sends an upgrade request
 * to port 25000 of m_ip, then asks for status every half second, with DoResponse parsing the
 * replies. The loop and DoResponse both write the static m_iProgress, and callers poll it.
 * cancel() clears m_runFlag, increments m_runId and cancels the future. Each task keeps its
 * starting run id and stops once that no longer matches. m_ip and m_url must be set before run().
 */
package com.renrolor.xlwsuite;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class XlwUpgrade {
	static private XlwUpgrade m_instance = null;
	public  static String m_ip;
	public  static String m_url;
	public  static int    m_iProgress = 0;
    /**
     * With a single thread, a new task waits until any cancelled task still running has returned.
     */
    private static ScheduledExecutorService service 
    		= Executors.newSingleThreadScheduledExecutor();	
	
    public boolean	m_runFlag		=false;
    /** Counts the runs, so that a cancelled task that is still ending stops only itself. */
    private volatile int m_runId = 0;
	private ScheduledFuture<?> future	=null;
	
    private void ThreadUpgrade(int runId) {
        // udp 通信
        byte[]                buffer  	= new byte[512];
        DatagramPacket        revpkt 	= new DatagramPacket(buffer, buffer.length);
        DatagramSocket        sockUdp	= null;
        String                strCmdData= GetCmdDataFromUrl(m_url);	
        String                strSend;
        long                  send_ms	= 0;
        int                   pkt_len   = 0;
        long                  time_recv = System.currentTimeMillis();
        long 	              time_now 	= 0;

        // An empty result means GetCmdDataFromUrl already set a negative progress, so the task
        // ends with that error.
        if(strCmdData.length()<=0) {
            return;
        }
        // 1 marks the request phase: the upgrade command is re-sent until a reply moves progress
        // to 2 or to an error.
        m_iProgress   = 1;
        // If SocketUdpInit returns null, the receive below throws NullPointerException, and run()
        // turns that into progress -1.
        sockUdp 	  = SocketUdpInit();
        time_recv 	  = System.currentTimeMillis();
        while(m_runFlag && runId == m_runId) {
            // 定时
            time_now = System.currentTimeMillis();

            // time_recv is refreshed on every datagram received, so ten silent seconds set -100
            // and end the loop.
            if(time_now - time_recv >= 10 * 1000) {
                m_iProgress = -100;
            }
            // 如果有错误
            if(m_iProgress < 0) {
                SocketUdpClose(sockUdp);
                break;
            }
            // 如果完成
            if(m_iProgress >= 100) {
                SocketUdpClose(sockUdp);
                break;
            }
            // 发送命令
            if((time_now - send_ms)>500) {
                if(m_iProgress==1) {
                    strSend="xcmd_req:123:cmd=upgrade,"+strCmdData+"\r\n";
                }
                else {
                    strSend="xcmd_req:321:cmd=upgradestatus\r\n";
                }
                this.SocketUdpSend(sockUdp, strSend, m_ip, 25000);
                send_ms = time_now;
            }
            // 接收UDP
            pkt_len = 0;
            try {
                // With the 1 ms timeout, an empty socket throws SocketTimeoutException, pkt_len
                // stays 0, and the loop returns at once to its timing checks.
                sockUdp.receive(revpkt);
                pkt_len   = revpkt.getLength();
            }
            catch (IOException e) {

            }
            if (pkt_len <= 0)
                continue;
            time_recv = System.currentTimeMillis();
            String strRecv=new String(buffer,0,pkt_len);
            String strRecvIp	=revpkt.getAddress().getHostAddress();
            int    	iRecvPort	=revpkt.getPort();
            DoResponse(strRecvIp,iRecvPort,strRecv);
        }
        SocketUdpClose(sockUdp);
        // If a newer run exists, m_runFlag belongs to it, so this task leaves it alone.
        if (runId == m_runId) {
            m_runFlag	=false;
        }
    }
    private void DoResponse(String ip,int port,String strData) {
        // Replies look like "xcmd_rsp:<tag>:k=v,k=v", and values are trimmed, so a trailing CRLF
        // is dropped. For tag 123, a ret below 0 becomes the error and any other ret sets 2. For
        // tag 321, "status=45" sets 45, and only statuses above 2 are taken. A non-numeric value
        // throws NumberFormatException, which ends the task with -1 through run().
        XlwString.StrRet sh = XlwString.StrGetHeadAndCut(strData,":");
        if(!sh.key.equals("xcmd_rsp")) {
            return;
        }
        sh = XlwString.StrGetHeadAndCut(sh.left,":");
        if(sh.key.equals("123")) {
            XlwString.StrRet skv = sh;
            while(true) {
                skv = XlwString.StrGetKeyValueAndCut(skv.left, "=", ",");
                if(skv.key.length()<=0) {
                    break;
                }
                if(skv.key.equals("ret")) {
                    int ret = Integer.parseInt(skv.value);
                    if(ret<0) {
                        m_iProgress=ret;		// 错误
                    }
                    else {
                        m_iProgress=2;
                    }
                }
            }
        }
        if(sh.key.equals("321")) {
            XlwString.StrRet skv = sh;
            while(true) {
                skv = XlwString.StrGetKeyValueAndCut(skv.left, "=", ",");
                if(skv.key.length()<=0) {
                    break;
                }
                if(skv.key.equals("status")) {
                    int ret = Integer.parseInt(skv.value);
                    if(ret>2) {
                        m_iProgress=ret;		// 进度
                    }
                }
            }
        }
    }
    private String GetCmdDataFromUrl(String url) {
        String host;
        String file;
        int    port;
        
        if(url.substring(0,7).equals("http://")) {
            url=url.substring(7);
        }
        else {
            m_iProgress=-1;
            return "";
        }
        Log.v("xlw","url="+url);
        int iPosFile=url.indexOf("/");
        int iPosPort=url.indexOf(":");
        Log.v("xlw",String.format("iPosFile=%d, iPosPort=%d，length=%d", iPosFile,iPosPort,url.length()));
        if(iPosFile<0) {
            m_iProgress=-2;
            return "";
        }
        if(iPosPort>iPosFile)
            iPosPort=-1;
        file=url.substring(iPosFile,url.length());
        if(iPosPort<0) {
            host=url.substring(0,iPosFile);
            port=80;
        }
        else {
            host=url.substring(0,iPosPort);
            port=Integer.parseInt(url.substring(iPosPort+1,iPosFile));
        }
        return String.format("host=%s,port=%d,file=%s",host,port,file );
    }
    private void SocketUdpClose(DatagramSocket sockUdp) {
        try{
            if(sockUdp!=null) {
                sockUdp.close();
            }
        }
        catch(Exception ex){}
    }
    private DatagramSocket SocketUdpInit() {
        DatagramSocket        sockUdp;

        try {
            sockUdp = new DatagramSocket();
            // The 1 ms timeout keeps receive from holding up the loop's timing checks.
            sockUdp.setSoTimeout(1);
        }
        catch (IOException e) {
            return null;
        }
        return sockUdp;
    }
    private boolean SocketUdpSend(DatagramSocket sockUdp,String strData,String remoteIp,int remotePort) {
        Log.v("xlw",strData);
        byte[] bData = strData.getBytes();
        return SocketUdpSend(sockUdp,bData,bData.length,remoteIp,remotePort);
    }
    private boolean SocketUdpSend(DatagramSocket sockUdp,byte[] buffData,int buffDataLen,String remoteIp,int remotePort) {
        InetAddress 		  ipWrite;
        try {
            if (sockUdp == null )
                return false;
            ipWrite = InetAddress.getByName(remoteIp);
            DatagramPacket packet = new DatagramPacket(buffData, buffDataLen, ipWrite, remotePort);
            sockUdp.send(packet); 		// 发送
        }
        catch (IOException e1) {
            return false;
        }
        return true;
    }

	//------------[ Common ]----------------------------------------------------------
	// 单例
	
	public static XlwUpgrade getInstance() {
		if(m_instance==null) {
			m_instance=new XlwUpgrade();
		}
		return m_instance;
	}
	public void cancel() {
		m_runFlag		=false;
		// Incrementing the id stops a task still in its loop even if the interrupt from cancel
		// does not reach it.
		m_runId++;
		if(future!=null) {
			future.cancel(true);
		}
		future			=null;
	}
	public void run() {
		m_iProgress 	= 0;
		m_runFlag		= true;
		// The current id is captured before scheduling, so a later cancel() makes this task stop
		// and stops it touching the shared state at exit. The task starts 1 ms later on the
		// executor thread.
		final int runId = m_runId;
		future = service.schedule(new Runnable() {
            public void run() {
            	try {
                ThreadUpgrade(runId);		// run
            	}
            	catch(Exception ex) {
            		// a bad address or reply, or no socket: the upgrade ends with an error
            		if (runId == m_runId) {
            			m_iProgress	= -1;
            			m_runFlag	= false;
            		}
            	}
            }
        }, 1, TimeUnit.MILLISECONDS);
	}

}
