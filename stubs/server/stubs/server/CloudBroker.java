// Stand-in for the device cloud's push broker (its maker's can't be had): a Moquette MQTT broker on 127.0.0.1:18830.
package stubs.server;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The SDK's DTService, the cloud HTTP stand-in and the cloud devices meet here. Point the SDK at it with
 * DtCloudManager.setServiceIp(CloudBroker.ADDRESS).
 */
public final class CloudBroker {
    public static final int PORT = 18830;
    public static final String ADDRESS = "127.0.0.1:" + PORT;
    private static final String RUNNING = "stubs.broker.running";
    private static Server server;

    private CloudBroker() {
    }

    /** Starts the broker once per JVM; a broker already on the port (another sandbox's) is used as it is. */
    public static synchronized void start() {
        if (server != null || System.getProperty(RUNNING) != null) {
            return;
        }
        try (ServerSocket probe = new ServerSocket(PORT, 1, java.net.InetAddress.getLoopbackAddress())) {
            probe.setReuseAddress(true);
        } catch (IOException taken) {
            System.setProperty(RUNNING, "true");
            return;
        }
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(PORT));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        try {
            server = new Server();
            server.startServer(new MemoryConfig(p));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty(RUNNING, "true");
        System.out.println("[CloudBroker] MQTT on tcp://" + ADDRESS);
    }

    /** A connected client of this broker. */
    static MqttClient client(String id, MqttConnectOptions options) throws Exception {
        MqttClient client = new MqttClient("tcp://" + ADDRESS, id, new MemoryPersistence());
        client.connect(options == null ? new MqttConnectOptions() : options);
        return client;
    }
}
