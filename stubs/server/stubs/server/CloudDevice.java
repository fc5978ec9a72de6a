// Stand-in for a device on the cloud (no real one can be had): it listens on its MQTT topic, answers frames and reports its state.
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;

/**
 * Listens on "dt2014/device/&lt;mac&gt;" and answers on "dt2014/app/&lt;mac&gt;" with EE frames (EEEE, length,
 * sequence, 2-byte message type, body, checksum). It takes an EE frame behind the SDK's uid header
 * (0x54 0x54 len uid 0x01), an AA frame in hex text behind the default-id header, or a bare EE frame
 * from the cloud. Firmware: 7001 gets 7801 [01] (a new version), 7002 gets 7802 [01] then 7802 [02]
 * (download started, done). Any other type T is echoed back as T | 0x0800 with the same body. Its state
 * goes out retained as "k0$6&amp;k1$&lt;mac&gt;&amp;k5$1" (0 when it leaves, also as its last will).
 */
public final class CloudDevice implements AutoCloseable {
    public final String mac;
    private final MqttClient client;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CloudDevice");
        t.setDaemon(true);
        return t;
    });
    private int sequence;

    public CloudDevice(String mac) throws Exception {
        this.mac = mac;
        MqttConnectOptions options = new MqttConnectOptions();
        options.setWill("dt2014/app/" + mac, state(false), 1, true);
        client = CloudBroker.client("device-" + mac, options);
        client.subscribe("dt2014/device/" + mac, 1, (topic, message) -> {
            byte[] payload = message.getPayload();
            worker.execute(() -> answer(payload));
        });
        report(true);
    }

    private byte[] state(boolean online) {
        return ("k0$6&k1$" + mac + "&k5$" + (online ? 1 : 0)).getBytes(StandardCharsets.UTF_8);
    }

    private void report(boolean online) throws Exception {
        System.setProperty(DtCloudApi.ONLINE_PROPERTY + mac, online ? "1" : "0");
        client.publish("dt2014/app/" + mac, state(online), 1, true);
    }

    private void answer(byte[] payload) {
        try {
            String type;
            byte[] body;
            if (payload.length > 2 && payload[0] == 0x54 && payload[1] == 0x54) {
                payload = Arrays.copyOfRange(payload, 2 + (payload[2] & 0xff), payload.length);
            }
            if ((payload[0] & 0xff) == 0xEE) {
                type = hex(Arrays.copyOfRange(payload, 5, 7));
                body = Arrays.copyOfRange(payload, 7, payload.length - 1);
            } else {
                String text = new String(payload, StandardCharsets.US_ASCII);
                String aa = text.substring(2 * Integer.parseInt(text.substring(0, 2), 16));
                type = aa.substring(24, 28);
                body = unhex(aa.substring(32, aa.length() - 2));
            }
            int t = Integer.parseInt(type, 16);
            if ((t & 0x0800) != 0) {
                return;
            }
            if (t == 0x7001) {
                send("7801", new byte[]{1});
            } else if (t == 0x7002) {
                send("7802", new byte[]{1});
                send("7802", new byte[]{2});
            } else {
                send(String.format("%04x", t | 0x0800), body);
            }
        } catch (Exception e) {
            System.out.println("[CloudDevice " + mac + "] can't read " + hex(payload) + ": " + e);
        }
    }

    private void send(String type, byte[] body) throws Exception {
        client.publish("dt2014/app/" + mac, frameEE(type, body, ++sequence & 0xff), 1, false);
    }

    /** An EE frame as the SDK's PacketBuilder.buildFrameEE makes it. */
    static byte[] frameEE(String type, byte[] body) {
        return frameEE(type, body, 1);
    }

    static byte[] frameEE(String type, byte[] body, int sequence) {
        byte[] frame = new byte[body.length + 8];
        frame[0] = (byte) 0xEE;
        frame[1] = (byte) 0xEE;
        frame[2] = (byte) (frame.length >> 8);
        frame[3] = (byte) frame.length;
        frame[4] = (byte) sequence;
        int t = Integer.parseInt(type, 16);
        frame[5] = (byte) (t >> 8);
        frame[6] = (byte) t;
        System.arraycopy(body, 0, frame, 7, body.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) (~sum + 1);
        return frame;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** Goes offline (reported retained) and leaves the broker. */
    @Override
    public void close() throws Exception {
        report(false);
        client.disconnect();
        client.close();
        worker.shutdown();
    }
}
