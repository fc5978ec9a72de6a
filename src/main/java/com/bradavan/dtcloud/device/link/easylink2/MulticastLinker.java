/*
 * Provisions a device by encoding the SSID and password into the destination addresses of
 * multicast packets, then waiting for the device over UDP broadcast. startLink packs the
 * credentials, their CRC32 values and the phone's MAC into a MulticastSender task, which walks a
 * three-state machine (pattern, SSID, password) sending one packet per 10 ms tick. After 99 full
 * rounds the task calls startTransport, which starts the UdpBroadcaster and a 45 s TimeoutThread;
 * a device reported to onDeviceFound ends the attempt if the listener accepts it. The running
 * flag, guarded by synchronized(this), lets stopLink cut off every stage, including a transport
 * start that races with it.
 */
package com.bradavan.dtcloud.device.link.easylink2;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.bradavan.dtcloud.device.LanConfig;
import com.bradavan.dtcloud.device.link.BaseLinkManipulator;
import com.bradavan.dtcloud.device.link.UdpBroadcaster;
import com.bradavan.dtcloud.device.link.lock.LinkLock;
import com.bradavan.dtcloud.device.protocol.DeviceInfo;
import com.bradavan.dtcloud.util.Logger;
import com.bradavan.dtcloud.util.NetworkUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

public class MulticastLinker extends BaseLinkManipulator {
    private final String tag = MulticastLinker.class.getSimpleName();

    private static MulticastLinker instance;

    private String password;
    private String ssid;
    private String token;
    private Context context;
    private MulticastSender sender;
    private UdpBroadcaster transport = null;

    /**
     * True from startLink until stopLink; startTransport, onDeviceFound and the timeout thread all
     * check it, so work finishing after a stop does nothing.
     */
    private boolean running = false;

    private final long timeoutMillis = 45 * 1000;
    private TimeoutThread timeoutThread = null;


    public static MulticastLinker getInstance() {
        if (instance == null) {
            synchronized (LinkLock.class) {
                if (instance == null) {
                    instance = new MulticastLinker();
                }
            }
        }

        return instance;
    }


    /**
     * 开始设备广播，等待设备回复
     */
    private void startTransport() {
        // Synchronized with stopLink so a transport cannot be created after a stop has cleared it;
        // the running check drops a late call from the sender task.
        synchronized (this) {
            if (!this.running) {
                return;
            }

            if (this.transport == null) {
                this.transport = new UdpBroadcaster(this.token);
                this.transport.setListener(this);
            }

            this.transport.start();

            // The timer starts only here, after multicasting, so the 45 s covers waiting for the
            // device's reply, not the send phase.
            if (this.timeoutThread == null) {
                this.timeoutThread = new TimeoutThread();
                this.timeoutThread.start();
            }
        }
    }


    private void startMulticast() {
        this.sender = new MulticastSender();
        CRC32 crc = new CRC32();
        crc.reset();
        crc.update(this.password.getBytes());
        // The CRC value fits in 32 bits, so the cast keeps its bit pattern; later byte extraction
        // masks with 0xFF, so the int's sign does not matter.
        this.sender.passwordCrc = (int) crc.getValue();
        this.sender.payload = this.password.getBytes();
        // Lengths are byte counts from getBytes (platform default charset, UTF-8 on Android), so a
        // non-ASCII character counts as several bytes.
        this.sender.passwordLength = this.sender.payload.length;
        this.sender.ssid = this.ssid;
        this.sender.ssidLength = this.sender.ssid.getBytes().length;
        crc = new CRC32();
        crc.reset();
        crc.update(this.sender.ssid.getBytes());
        this.sender.ssidCrc = (int) crc.getValue();
        this.sender.mac = new char[6];
        this.sender.pattern = new char[6];
        this.sender.pattern[0] = 69;
        this.sender.pattern[1] = 90;
        this.sender.pattern[2] = 80;
        this.sender.pattern[3] = 82;
        this.sender.pattern[4] = 50;
        this.sender.pattern[5] = 50;

        // Expects at least six colon-separated hex fields; fewer, or a non-hex field, throws out
        // of startLink.
        String[] macStr = NetworkUtils.getMacAddress(this.context).split(":");

        for (int i = 0; i < 6; i++) {
            this.sender.mac[i] = (char) Integer.parseInt(macStr[i], 16);
        }

        // Puts the machine at the pattern state, step 0, before the task runs.
        this.sender.reset();
        this.sender.execute("");
    }

    @Override
    public void init(Context context, String ssid, String password, String token, String productType) {
        this.context = context;
        this.ssid = ssid;
        this.password = password;
        this.token = token;
    }

    @Override
    public void onDeviceFound(DeviceInfo deviceInfo) {
        if (this.running) {
            // true from onConnect accepts the device and stops everything; false leaves the
            // attempt running.
            if (resultListener != null && resultListener.onConnect(deviceInfo)) {
                this.stopLink();
            }
        }
    }

    @Override
    public void startLink() {
        super.startLink();
        synchronized (this) {
            this.running = true;
            // Inside the lock so a concurrent stopLink cannot interleave with creating the sender.
            startMulticast();
        }
    }

    @Override
    public void stopLink() {
        super.stopLink();
        synchronized (this) {
            this.running = false;
            if (this.sender != null) {
                // cancel(true) interrupts the send loop, which then exits without calling
                // startTransport.
                this.sender.cancel(true);
                this.sender = null;
            }

            if (this.transport != null) {
                this.transport.shutdown();
                this.transport = null;
            }

            if (this.timeoutThread != null) {
                // Seen only between 3 s sleeps, so the thread may live up to 3 s longer, then
                // returns quietly.
                this.timeoutThread.cancelled = true;
                this.timeoutThread = null;
            }
        }
    }


    class TimeoutThread extends Thread {
        public boolean cancelled = false;

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            long elapseTime = 0;
            while (elapseTime < timeoutMillis) {
                try {
                    if (this.cancelled) {
                        return;
                    }
                    Thread.sleep(3000);
                    elapseTime = System.currentTimeMillis() - startTime;
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early and, unless cancelled, is reported as a
                    // timeout.
                    e.printStackTrace();
                    break;
                }
            }

            if (this.cancelled) {
                return;
            }

            Logger.log(tag, "connect time out");
            // Re-checked so an attempt already ended by an accepted device is not reported as a
            // timeout.
            if (running) {
                if (resultListener != null) {
                    resultListener.onTimeout();
                }
                stopLink();
            }
        }
    }


    /**
     * State 0 sends three pattern chunks, state 1 the SSID, state 2 the password, then it returns
     * to state 0; step indexes the chunk within the current state. startMulticast fills the fields
     * before execute.
     */
    private class MulticastSender extends AsyncTask<String, Void, String> {
        private int step;
        private int state;
        int passwordCrc;
        int ssidCrc;
        int passwordLength;
        int ssidLength;
        byte[] payload;
        String ssid;
        char[] mac;
        char[] pattern;

        private void sendPatternChunk(int chunk) {
            // Chunks 0, 1, 2 give y = 0x78, 0x79, 0x7A, so second octets 120, 121, 122, carrying
            // pattern bytes 1/0, 3/2, 5/4 as the last two octets.
            int i = chunk & 0x7F;
            this.sendMulticastPacket(i | 0x78, this.pattern[chunk * 2 + 1], this.pattern[chunk * 2]);
        }

        private void sendSsidChunk(int chunk, int bytes) {
            int second;
            if (chunk == 0) {
                // Chunk 0 carries the byte length twice; SSID packets use chunk|0x40 as the second
                // octet, password packets the chunk alone.
                this.sendMulticastPacket(64, this.ssidLength, this.ssidLength);
            } else if (chunk == 1 || chunk == 2) {
                // Shift binds looser than + and *, so chunk 1 sends CRC bits 8..15 and 0..7, chunk
                // 2 bits 24..31 and 16..23, the higher byte in the third octet.
                this.sendMulticastPacket(chunk | 0x40, this.ssidCrc >> (chunk - 1) * 2 * 8 + 8 & 0xFF, this.ssidCrc >> (chunk - 1) * 2 * 8 & 0xFF);
            } else {
                // Chunk c ≥ 3 carries SSID bytes 2(c-3) and 2(c-3)+1, the later byte in the third
                // octet; a one-byte chunk sends 0 there.
                int first = this.ssid.getBytes()[(chunk - 3) * 2] & 0xFF;
                second = 0;

                if (bytes == 2) {
                    second = this.ssid.getBytes()[(chunk - 3) * 2 + 1] & 0xFF;
                }

                this.sendMulticastPacket(chunk | 0x40, second, first);
            }
        }

        private void sendPasswordChunk(int chunk, int bytes) {
            int second;
            if (chunk == 0) {
                this.sendMulticastPacket(0, this.passwordLength, this.passwordLength);
            } else if (chunk == 1 || chunk == 2) {
                // Same layout as the SSID CRC, for the password CRC.
                this.sendMulticastPacket(chunk, this.passwordCrc >> (chunk - 1) * 2 * 8 + 8 & 0xFF, this.passwordCrc >> (chunk - 1) * 2 * 8 & 0xFF);
            } else {
                int first = this.payload[(chunk - 3) * 2] & 0xFF;
                second = 0;

                if (bytes == 2) {
                    second = this.payload[(chunk - 3) * 2 + 1] & 0xFF;
                }

                this.sendMulticastPacket(chunk, second, first);
            }
        }

        // The data is carried in the last three octets of the multicast group address
        private void sendMulticastPacket(int y, int x, int z) {
            MulticastSocket clientSocket = null;
            try {
                // Each value is written in decimal, e.g. y = 0x43, x = 0x62, z = 0x61 gives the
                // prefix followed by .67.98.97; the information is in the address, not the
                // one-byte body.
                InetAddress IPAddress = InetAddress.getByName(LanConfig.multicastPrefix + "." + (y & 0x7F) + "." + x + "." + z);
                byte[] sendData = "a".getBytes();
                // A new socket on local port 1234 per packet, closed in finally; a failure is only
                // printed, so that packet is skipped and the loop goes on.
                clientSocket = new MulticastSocket(1234);
                DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, IPAddress, 5500);
                clientSocket.send(sendPacket);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (clientSocket != null) {
                    clientSocket.close();
                }
            }
        }

        private void advanceState() {
            switch (this.state) {
                case 0:
                    // The call at step 3 sends nothing and only switches state, so each round has
                    // one 10 ms tick without a packet.
                    if (this.step == 3) {
                        this.state = 1;
                        this.step = 0;
                    } else {
                        this.sendPatternChunk(this.step);
                        ++this.step;
                    }
                    break;
                case 1:
                    this.sendSsidChunk(this.step, 2);
                    ++this.step;

                    // For even byte length L the state ends after chunk L/2+2; for odd L, after
                    // chunk (L+3)/2 the one-byte chunk (L+5)/2 goes out in the same call. Example
                    // L=5: chunks 0..4 on their own ticks, then step is 5, 5*2 = 10 = L+5, so
                    // chunk 5 carries byte 4 alone.
                    if (this.ssidLength % 2 == 1) {
                        if (this.step * 2 != this.ssidLength + 5) {
                            return;
                        }

                        this.sendSsidChunk(this.step, 1);
                    } else if ((this.step - 1) * 2 != this.ssidLength + 4) {
                        return;
                    }

                    this.state = 2;
                    this.step = 0;
                    break;
                case 2:
                    this.sendPasswordChunk(this.step, 2);
                    ++this.step;

                    // Same ending rule as the SSID state; returning to state 0, step 0 is what
                    // runSendLoop counts as a new round.
                    if (this.passwordLength % 2 == 1) {
                        if (this.step * 2 != this.passwordLength + 5) {
                            return;
                        }

                        this.sendPasswordChunk(this.step, 1);
                    } else if ((this.step - 1) * 2 != this.passwordLength + 4) {
                        return;
                    }

                    this.state = 0;
                    this.step = 0;
            }

        }

        protected String runSendLoop(String... params) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiManager.MulticastLock mcastLock = wm.createMulticastLock("mcastlock");
            // Held for the whole send loop and released once it ends, whether it finished, was
            // cancelled or was interrupted.
            mcastLock.acquire();
            int sent = 0;

            while (true) {
                while (true) {
                    // State 0 step 0 is seen once per round, the first time before anything is
                    // sent; when the count reaches 100, 99 full rounds have gone out and the loop
                    // stops before the 100th.
                    if (this.state == 0 && this.step == 0) {
                        ++sent;
                    }

                    if (sent < 100) {
                        if (!this.isCancelled()) {
                            this.advanceState();

                            try {
                                // 10 ms between ticks; an interrupt from cancel(true) ends the
                                // loop.
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                break;
                            }
                            continue;
                        }
                        break;
                    }

                    // Reached only by finishing the rounds; cancellation and interrupts skip the
                    // transport start.
                    startTransport();
                    break;
                }

                mcastLock.release();
                return null;
            }
        }

        public void reset() {
            this.state = 0;
            this.step = 0;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on the AsyncTask worker thread; the result is null.
            return this.runSendLoop(params);
        }

        protected void onSendProgress(Void... values) {
        }

        protected void onSendComplete(String result) {
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute and onProgressUpdate forward to onSendComplete and onSendProgress,
            // which are empty here.
            this.onSendComplete(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            this.onSendProgress(values);
        }
    }


}
