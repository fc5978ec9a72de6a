// Stand-in for a Wi-Fi device on the LAN, on 127.0.0.1 only: UDP discovery 8090, notices to 8091, TCP commands 8080, vendor provisioning inbox 7002, ESP-Touch code 7001, EasyLink code 8300, multicast code 5500 (multicast_device.py), xlwsuite commands 25000, AP-mode handshake TCP 18111 and AP configuration HTTP 18112.
package stubs.lan;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A device that joins the network {@link #networkSsid}/{@link #networkPassword} when a linker hands
 * it that name and password, and from then on answers discovery and commands the way the SDK's
 * parsers read them. Tests set the fields, call {@link #start()}, and read what it received.
 */
public class LanDevice {
    public static final InetAddress HOST = InetAddress.getLoopbackAddress();
    public static String mac = "A0B1C2D3E4F5";
    public static String type = "12";
    public static String networkSsid = "HomeNet";
    public static String networkPassword = "secret88";
    public static volatile boolean joined = false;
    public static volatile String firmwareVersion = "2";
    public static volatile int upgradeStatus = 0;
    /** A newer firmware is on offer; a muted device receives commands but answers none. */
    public static volatile boolean newFirmware = true, mute = false;
    /** The cloud host that the phone handed over (message 7005). */
    public static volatile String serverHost;
    /** What reached the device: TCP command payloads (as text), the AP handshake, the channel it joined by. */
    public static final List<String> received = new ArrayList<>();
    private static boolean started;
    private static Process multicastReader;

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        udp(8090, LanDevice::onDiscovery);
        udp(7002, LanDevice::onVendor);
        udp(7001, new EsptouchDecoder()::onDatagram);
        udp(25000, LanDevice::onXlw);
        udp(8300, new HfDecoder()::onDatagram);
        try {
            // reads the multicast code, which sits in destination addresses that Java cannot see
            multicastReader = new ProcessBuilder("python3", "stubs/server/stubs/lan/multicast_device.py").inheritIO()
                    .redirectInput(ProcessBuilder.Redirect.PIPE).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tcp(8080, LanDevice::serve);
        tcp(18111, LanDevice::apHandshake);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(HOST, 18112), 0);
            http.createContext("/network", exchange -> {
                boolean ok;
                try {
                    JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                    ok = offer("ap-http", body.optString("ssid"), body.optString("password"));
                } catch (org.json.JSONException e) {
                    ok = false;
                }
                byte[] reply = ("{\"status\":" + (ok ? 0 : 1) + "}").getBytes();
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            });
            http.start();
        } catch (Exception e) {
            throw new IllegalStateException("port 18112", e);
        }
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void reset() {
        joined = false;
        mute = false;
        serverHost = null;
        upgradeStatus = 0;
        synchronized (received) {
            received.clear();
        }
    }

    interface Handler {
        void on(DatagramSocket socket, DatagramPacket packet) throws Exception;
    }

    private static void udp(int port, Handler handler) {
        try {
            // no address reuse: a device of another test run on the same port fails here, loudly
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(HOST, port));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        DatagramPacket p = new DatagramPacket(new byte[2048], 2048);
                        socket.receive(p);
                        handler.on(socket, p);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "LanDevice-" + port);
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            throw new IllegalStateException("port " + port, e);
        }
    }

    /** Joins when the handed name and password are those of the network; notes the channel. */
    static boolean offer(String via, String ssid, String password) {
        if (!joined && networkSsid.equals(ssid) && networkPassword.equals(password)) {
            joined = true;
            synchronized (received) {
                received.add("joined via " + via);
            }
        }
        return joined;
    }

    // ---- UDP discovery: 13-byte header (short, byte, int length, 2-byte crc, int), text body ----

    static byte[] frame(int protocol, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int length = 13 + body.length;
        out.write(protocol & 0xFF);
        out.write(protocol >> 8 & 0xFF);
        out.write(1);
        for (int i = 0; i < 4; i++) {
            out.write(length >> (8 * i) & 0xFF);
        }
        out.write(0);
        out.write(0);
        for (int i = 0; i < 4; i++) {
            out.write(0);
        }
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    static String info() {
        return "ip$" + HOST.getHostAddress() + "&mac$" + mac + "&type$" + type + "&k2$" + firmwareVersion;
    }

    private static void onDiscovery(DatagramSocket socket, DatagramPacket p) throws Exception {
        String body = new String(p.getData(), 13, p.getLength() - 13, StandardCharsets.UTF_8);
        if (!joined || !body.startsWith("cmd$")) {
            return;
        }
        byte[] reply = frame(9, info().getBytes(StandardCharsets.UTF_8));
        socket.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
    }

    /** Sends a device message as a broadcast notice (protocol 14, "TT" frame) to the phone's 8091. */
    public static void notice(String msgType, byte[] body) throws Exception {
        byte[] data = frame(14, ttFrame(msgType, body));
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(data, data.length, HOST, 8091));
        }
    }

    /** "TT", mac(6), product id(2), 4 bytes, version type, message type(2), body, checksum. */
    static byte[] ttFrame(String msgType, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('T');
        out.write('T');
        out.write(hex(mac), 0, 6);
        out.write(0);
        out.write(Integer.parseInt(type) & 0xFF);
        out.write(new byte[4], 0, 4);
        out.write(2);
        out.write(hex(msgType), 0, 2);
        out.write(body, 0, body.length);
        out.write(0);
        return out.toByteArray();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    // ---- vendor stand-ins: "vendor\nssid\npassword" ----

    private static void onVendor(DatagramSocket socket, DatagramPacket p) throws Exception {
        String[] parts = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\n", -1);
        if (parts.length == 3 && offer(parts[0], parts[1], parts[2])) {
            byte[] ack = "ack".getBytes();
            socket.send(new DatagramPacket(ack, ack.length, p.getSocketAddress()));
        }
    }

    // ---- TCP 8080: PacketWriter frames (command short LE, seq, int length LE, crc, int) ----

    interface Session {
        void on(Socket socket);
    }

    private static void tcp(int port, Session session) {
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(HOST, port));
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = server.accept();
                        new Thread(() -> session.on(s)).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "LanDevice-" + port);
            t.setDaemon(true);
            t.start();
        } catch (Exception e) {
            throw new IllegalStateException("port " + port, e);
        }
    }

    /**
     * AP mode: reads the uid-headed EE frame 7007 whose body is "02" and the hex fields ssid,
     * password, id, host, host split by 0x2F; joins and answers 7807 carrying its mac.
     */
    private static void apHandshake(Socket s) {
        try (Socket socket = s) {
            byte[] buf = new byte[4096];
            int n = socket.getInputStream().read(buf);
            byte[] payload = Arrays.copyOf(buf, n);
            int ee = 3 + (payload[2] & 0xFF) - 1;
            byte[] f = Arrays.copyOfRange(payload, ee, payload.length);
            if (f[5] != 0x70 || f[6] != 0x07) {
                return;
            }
            String[] fields = new String(Arrays.copyOfRange(f, 7, f.length - 1), StandardCharsets.UTF_8).split("/", -1);
            synchronized (received) {
                received.add("7007:" + String.join("/", fields));
            }
            if (fields.length == 6 && offer("ap-tcp", fields[1], fields[2])) {
                socket.getOutputStream().write(ttFrame("7807", mac.getBytes()));
                socket.getOutputStream().flush();
                // the phone repeats its 7007 frame every few seconds until it sends 7008
                while ((n = socket.getInputStream().read(buf)) > 2) {
                    synchronized (received) {
                        received.add("over:" + String.format("%02X%02X", buf[n - 3], buf[n - 2]));
                    }
                }
            }
        } catch (Exception e) {
            // connection ended
        }
    }

    private static void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                byte[] reply = answer(Arrays.copyOf(buf, n));
                if (reply != null) {
                    out.write(reply);
                    out.flush();
                }
            }
        } catch (Exception e) {
            // connection ended
        }
    }

    /** Takes a frame only when its length field and CRC-16/CCITT (0xFFFF start, low byte first) hold. */
    static byte[] answer(byte[] frame) {
        int command = (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8;
        byte[] payload = Arrays.copyOfRange(frame, 13, frame.length);
        String text = new String(payload, StandardCharsets.UTF_8);
        int length = (frame[3] & 0xFF) | (frame[4] & 0xFF) << 8 | (frame[5] & 0xFF) << 16 | (frame[6] & 0xFF) << 24;
        int crc = 0xFFFF;
        for (byte b : payload) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        if (length != frame.length || (frame[7] & 0xFF) != (crc & 0xFF) || (frame[8] & 0xFF) != (crc >> 8 & 0xFF)) {
            text = "bad frame " + text;
            command = -1;
        }
        synchronized (received) {
            received.add(command + ":" + text);
        }
        if (!joined || mute) {
            return null;
        }
        switch (command) {
            case 0x06:
                return ("k0$4&k1$" + mac + "&k7$0&k8$alice,bob").getBytes();
            case 0x07:
                return ("k0$5&k1$" + mac + "&k7$0").getBytes();
            case 0x0B:
                return ("k0$8&k1$" + mac + "&k2$" + firmwareVersion + "&k7$0&k11$" + (newFirmware ? 7 : 3)).getBytes();
            case 0x0D:
                upgradeStatus = 1;
                reportDownloadEnd();
                return ("k0$9&k1$" + mac + "&k7$0&k11$" + (newFirmware ? 7 : 3)).getBytes();
            case 0x0F:
                return message(payload);
            default:
                return null;
        }
    }

    /** Action 2 (0x54 0x54 uid header + EE frame): answers message 70xx with 78xx, echoing the body. */
    static byte[] message(byte[] payload) {
        if (payload.length > 2 && payload[0] == 0x54 && payload[1] == 0x54) {
            int ee = 3 + (payload[2] & 0xFF) - 1;
            byte[] f = Arrays.copyOfRange(payload, ee, payload.length);
            String id = String.format("%02X%02X", f[5], f[6]);
            byte[] body = Arrays.copyOfRange(f, 7, f.length - 1);
            if (id.equals("7001")) {
                return ttFrame("7801", new byte[]{(byte) (newFirmware ? 1 : 2)});
            }
            if (id.equals("7002")) {
                upgradeStatus = 1;
                reportDownloadEnd();
            } else if (id.equals("7005")) {
                // the cloud host, as a length byte and the name, given twice
                serverHost = new String(body, 1, body[0] & 0xFF, StandardCharsets.UTF_8);
            }
            if (id.startsWith("70")) {
                return ttFrame("78" + id.substring(2), new byte[]{1});
            }
            return ttFrame(id, body);
        }
        return ttFrame("0000", new byte[0]);
    }

    /** The accepted upgrade's download ends a moment after its start: the device notices the phone 7802 [02]. */
    private static void reportDownloadEnd() {
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(1500);
                upgradeStatus = 2;
                notice("7802", new byte[]{2});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, "LanDevice-download");
        t.setDaemon(true);
        t.start();
    }

    // ---- xlwsuite: "xcmd_req:..." on 25000; smart code in lengths 76 / 600+i / 100+byte, the
    // bytes being [len(ssid), ssid, len(pass), pass, CRC-8 (reflected, poly 0xE0)] ----

    private static final ByteArrayOutputStream smart = new ByteArrayOutputStream();
    private static int smartIndex = -1;

    private static void onXlw(DatagramSocket socket, DatagramPacket p) throws Exception {
        int len = p.getLength();
        String text = new String(p.getData(), 0, len, StandardCharsets.US_ASCII);
        String reply = null;
        if (text.startsWith("xcmd_req:search")) {
            reply = joined ? "xcmd_rsp:search:mac=" + mac + ",ver=" + firmwareVersion + ",cap=1,ext=" + type : null;
        } else if (text.startsWith("xcmd_req:123:cmd=upgrade")) {
            upgradeStatus = 3;
            reply = "xcmd_rsp:123:ret=0";
        } else if (text.startsWith("xcmd_req:321")) {
            upgradeStatus = Math.min(100, upgradeStatus + 40);
            reply = "xcmd_rsp:321:status=" + upgradeStatus;
        } else {
            smartLength(len);
        }
        if (reply != null) {
            byte[] b = reply.getBytes();
            socket.send(new DatagramPacket(b, b.length, p.getSocketAddress()));
        }
    }

    private static void smartLength(int len) throws Exception {
        if (len == 76) {
            smart.reset();
            smartIndex = -1;
        } else if (len >= 600) {
            smartIndex = len - 600;
        } else if (len >= 100 && smartIndex == smart.size()) {
            smart.write(len - 100);
            byte[] d = smart.toByteArray();
            int sl = d[0] & 0xFF;
            if (d.length > sl + 1) {
                int pl = d[sl + 1] & 0xFF;
                int crc = 0;
                for (int i = 0; i < d.length - 1; i++) {
                    crc ^= d[i] & 0xFF;
                    for (int k = 0; k < 8; k++) {
                        crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xE0 : crc >> 1;
                    }
                }
                if (d.length == sl + pl + 3 && (d[d.length - 1] & 0xFF) == crc && !joined) {
                    String ssid = new String(d, 1, sl);
                    String pwd = new String(d, sl + 2, pl);
                    if (offer("xlw", ssid, pwd)) {
                        byte[] b = ("smart_rsp:mac=" + mac + ",ver=" + firmwareVersion + ",cap=1,ext=" + type).getBytes();
                        try (DatagramSocket s = new DatagramSocket()) {
                            for (int i = 0; i < 3; i++) {
                                s.send(new DatagramPacket(b, b.length, HOST, 25010));
                                Thread.sleep(200);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the EasyLink code on 8300: each byte goes as a pair of lengths, 257 + (position code
     * ^ k[0]) then 1 + (byte ^ k[position]), k being the RC4 stream of "Key"; segment 0 is "iot",
     * 1 the lengths and IP, 2 the name and password, each closed by a CRC-8 (poly 0x1D).
     */
    static class HfDecoder {
        private final int[] k = new int[256];
        private final int[][] seg = new int[3][256];
        private int segment = 0, code = -1, ssidLength, passwordLength;

        HfDecoder() {
            int[] s = new int[256];
            for (int i = 0; i < 256; i++) {
                s[i] = i;
            }
            for (int i = 0, j = 0; i < 256; i++) {
                j = (j + s[i] + "Key".charAt(i % 3)) % 256;
                int t = s[i]; s[i] = s[j]; s[j] = t;
            }
            for (int n = 0, i = 0, j = 0; n < 256; n++) {
                i = (i + 1) % 256;
                j = (j + s[i]) % 256;
                int t = s[i]; s[i] = s[j]; s[j] = t;
                k[n] = s[(s[i] + s[j]) % 256];
            }
        }

        void onDatagram(DatagramSocket socket, DatagramPacket p) {
            int len = p.getLength();
            if (len >= 257) {
                code = (len - 257) ^ k[0];
                return;
            }
            if (code < 0) {
                return;
            }
            int c = code;
            code = -1;
            int index = segment == 0 ? c : segment == 1 ? c >> 1 : c >> 2;
            if (segment == 1 && (c & 1) != 1 || segment == 2 && (c & 3) != 2 || index > 255) {
                return;
            }
            seg[segment][index] = ((len - 1) ^ k[index]) | 0x1000;
            int size = segment == 0 ? 3 : segment == 1 ? 6 : ssidLength + passwordLength;
            for (int i = 0; i <= size; i++) {
                if ((seg[segment][i] & 0x1000) == 0) {
                    return;
                }
            }
            int crc = 0;
            for (int i = 0; i < size; i++) {
                crc ^= seg[segment][i] & 0xFF;
                for (int b = 0; b < 8; b++) {
                    crc = (crc & 0x80) != 0 ? ((crc << 1) & 0xFF) ^ 29 : crc << 1;
                }
            }
            if (crc != (seg[segment][size] & 0xFF)) {
                return;
            }
            if (segment == 1) {
                ssidLength = seg[1][0] & 0xFF;
                passwordLength = seg[1][1] & 0xFF;
            }
            if (segment < 2) {
                segment++;
                return;
            }
            byte[] d = new byte[size];
            for (int i = 0; i < size; i++) {
                d[i] = (byte) seg[2][i];
            }
            segment = 0;
            for (int[] s : seg) {
                Arrays.fill(s, 0);
            }
            offer("hf", new String(d, 0, ssidLength, StandardCharsets.UTF_8),
                    new String(d, ssidLength, passwordLength, StandardCharsets.UTF_8));
        }
    }

    /** Reads the ESP-Touch data code from datagram lengths and answers on the phone's 18266. */
    static class EsptouchDecoder {
        private final int[] bytes = new int[256];
        private int last = -1, first = -1, index = -1, total = -1;

        void onDatagram(DatagramSocket socket, DatagramPacket p) throws Exception {
            int len = p.getLength() - 40;
            if (p.getLength() >= 512) {
                return;
            }
            // a byte keeps in step by its index datagram: the value just before it is the byte's first,
            // the one just after it its second, whatever an earlier sender left half-sent
            if (len >= 0x100) {
                index = len - 0x100;
                first = last;
                last = -1;
            } else if (index < 0) {
                last = len;
            } else {
                if (first >= 0) {
                    int b = (first & 0x0F) << 4 | (len & 0x0F);
                    int crc = (first & 0xF0) | (len >> 4);
                    if (crc == crc8(b, index)) {
                        bytes[index] = b | 0x1000;
                        if (index == 0) {
                            total = b;
                        }
                    }
                }
                index = -1;
            }
            if (total > 0 && complete()) {
                int pl = bytes[1] & 0xFF, sl = bytes[2] & 0xFF;
                byte[] d = new byte[total];
                for (int i = 0; i < total; i++) {
                    d[i] = (byte) bytes[i];
                }
                String pwd = new String(d, 7, pl, StandardCharsets.UTF_8);
                String ssid = new String(d, 7 + pl, sl, StandardCharsets.UTF_8);
                Arrays.fill(bytes, 0);
                total = -1;
                if (offer("esptouch", ssid, pwd)) {
                    ByteArrayOutputStream a = new ByteArrayOutputStream();
                    a.write(d[0]);
                    a.write(hex(mac), 0, 6);
                    a.write(HOST.getAddress(), 0, 4);
                    byte[] ans = a.toByteArray();
                    socket.send(new DatagramPacket(ans, ans.length, HOST, 18266));
                }
            }
        }

        private boolean complete() {
            for (int i = 0; i < total; i++) {
                if ((bytes[i] & 0x1000) == 0) {
                    return false;
                }
            }
            return true;
        }

        static int crc8(int b, int i) {
            int crc = 0;
            for (int v : new int[]{b, i}) {
                crc ^= v & 0xFF;
                for (int k = 0; k < 8; k++) {
                    crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
                }
            }
            return crc;
        }
    }
}
