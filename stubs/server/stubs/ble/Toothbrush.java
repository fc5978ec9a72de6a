// Device stand-in: plays the BLE003U toothbrush (service ffe0, characteristic ffe1, frames EE EE len cmd data...).
package stubs.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.subjects.PublishSubject;

/**
 * One brush in range of the phone. It keeps its mode, DIY steps and music state, and answers each
 * command written to ffe1 with notification frames, delivered later on the main looper as a real
 * device's answers would arrive.
 */
public class Toothbrush {
    public static final String NAME = "BLE003U";
    /** A new address for each fresh brush: the server stand-in's bindings outlive a test. */
    public static String MAC = "A4:C1:38:12:00:00";
    private static int made;
    public static final String IMEI = "860000000000001";

    private static Toothbrush current = new Toothbrush();

    /** The brush the stand-in client reaches; tests start each case with a fresh one. */
    public static Toothbrush current() {
        return current;
    }

    public static Toothbrush reset() {
        made++;
        MAC = String.format("A4:C1:38:12:%02X:%02X", made >> 8 & 0xff, made & 0xff);
        current = new Toothbrush();
        return current;
    }

    public boolean advertising = true;
    public int battery = 80;
    public int brushHeadDays = 60;
    public int mode = 3;
    /** 0 playing, 1 paused. */
    public int musicState = 1;
    /** The play mode last sent: 1 single, 3 random, 5 in order. */
    public int musicMode = 5;
    public int track = 1;
    public byte[] diy = new byte[16];
    /** Every command written to the brush, as lower-case hex. */
    public final List<String> received = new ArrayList<>();

    final PublishSubject<byte[]> notifications = PublishSubject.create();
    boolean connected;
    private BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());

    public BluetoothDevice bluetoothDevice() {
        if (device == null) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
            Shadows.shadowOf(device).setName(NAME);
        }
        return device;
    }

    public boolean isConnected() {
        return connected;
    }

    /** A write to ffe1: the frame is EE EE len cmd data... */
    void write(byte[] frame) {
        received.add(hex(frame));
        if (frame.length < 5 || (frame[0] & 0xff) != 0xee || (frame[1] & 0xff) != 0xee) {
            return;
        }
        int value = frame[4] & 0xff;
        switch (frame[3]) {
            case 0x03:
                byte[] imei = IMEI.getBytes();
                byte[] reply = new byte[4 + imei.length];
                System.arraycopy(imei, 0, reply, 4, imei.length);
                reply[3] = 0x02;
                notify(frame(reply));
                break;
            case 0x02:
                mode = value;
                notify(status());
                break;
            case 0x07:
                notify(diyFrame());
                break;
            case 0x08:
                diy = Arrays.copyOf(Arrays.copyOfRange(frame, 4, frame.length), 16);
                notify(diyFrame());
                break;
            case 0x04:
                track = value == 1 ? Math.max(1, track - 1) : track + 1;
                musicState = 0;
                notify(status());
                break;
            case 0x05:
                musicState = value == 1 ? 0 : 1;
                notify(status());
                break;
            case 0x01:
                musicMode = value;
                notify(status());
                break;
            case 0x09:
                track = value;
                musicState = 0;
                notify(frame(new byte[]{0, 0, 0, 0x06, (byte) track}));
                notify(status());
                break;
            default:
                break;
        }
    }

    /** A frame the brush sends on its own (as after a button press on the handle). */
    public void send(byte[] frame) {
        notify(frame);
    }

    private byte[] status() {
        return frame(new byte[]{0, 0, 0, 0x01, (byte) battery, (byte) brushHeadDays, (byte) mode,
                (byte) musicState, (byte) musicMode});
    }

    private byte[] diyFrame() {
        byte[] reply = new byte[4 + diy.length];
        reply[3] = 0x03;
        System.arraycopy(diy, 0, reply, 4, diy.length);
        return frame(reply);
    }

    private static byte[] frame(byte[] body) {
        body[0] = (byte) 0xee;
        body[1] = (byte) 0xee;
        body[2] = (byte) body.length;
        return body;
    }

    private void notify(final byte[] frame) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    notifications.onNext(frame);
                }
            }
        });
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
