// Device stand-in: an RxAndroidBle client whose radio reaches the Toothbrush stand-in instead of Bluetooth hardware.
package stubs.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleConnection;
import com.polidea.rxandroidble2.RxBleConnection.RxBleConnectionState;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.RxBleDeviceServices;
import com.polidea.rxandroidble2.RxBleScanResult;
import com.polidea.rxandroidble2.exceptions.BleAlreadyConnectedException;
import com.polidea.rxandroidble2.scan.BackgroundScanner;
import com.polidea.rxandroidble2.scan.ScanCallbackType;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

public class StandInBleClient extends RxBleClient {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public RxBleDevice getBleDevice(String macAddress) {
        // Each call builds a new proxy whose equals is identity; RxAndroidBle hands out one cached
        // device per address.
        return device(macAddress);
    }

    @Override
    public Set<RxBleDevice> getBondedDevices() {
        return Collections.emptySet();
    }

    @Override
    public Observable<RxBleScanResult> scanBleDevices(UUID... filterServiceUUIDs) {
        // Fails at once here, where RxAndroidBle runs this deprecated scan.
        return Observable.error(new UnsupportedOperationException("legacy scan"));
    }

    /** While the brush advertises, each scan sees it once, on the main looper. */
    @Override
    public Observable<ScanResult> scanBleDevices(ScanSettings scanSettings, ScanFilter... scanFilters) {
        // Settings and filters are ignored and at most one result comes; RxAndroidBle applies the
        // filters and emits each matching advertisement.
        return Observable.create(emitter -> main.post(() -> {
            Toothbrush brush = Toothbrush.current();
            if (!emitter.isDisposed() && brush.advertising) {
                emitter.onNext(new ScanResult(device(Toothbrush.MAC), -50, System.nanoTime(),
                        ScanCallbackType.CALLBACK_TYPE_ALL_MATCHES, null));
            }
        }));
    }

    @Override
    public BackgroundScanner getBackgroundScanner() {
        throw new UnsupportedOperationException("background scan");
    }

    /** The adapter state never changes while the app runs. */
    @Override
    public Observable<State> observeStateChanges() {
        return Observable.never();
    }

    @Override
    public State getState() {
        return State.READY;
    }

    /**
     * Always true here; RxAndroidBle checks the runtime permissions its scans need.
     */
    @Override
    public boolean isScanRuntimePermissionGranted() {
        return true;
    }

    @Override
    public String[] getRecommendedScanRuntimePermissions() {
        return new String[0];
    }

    private static final PublishSubject<RxBleConnectionState> states = PublishSubject.create();

    private RxBleDevice device(final String mac) {
        return (RxBleDevice) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RxBleDevice.class},
                (proxy, method, args) -> {
                    Toothbrush brush = Toothbrush.current();
                    boolean isBrush = Toothbrush.MAC.equals(mac);
                    switch (method.getName()) {
                        case "getMacAddress":
                            return mac;
                        case "getName":
                            return isBrush ? Toothbrush.NAME : null;
                        case "getBluetoothDevice":
                            return isBrush ? brush.bluetoothDevice() : null;
                        case "observeConnectionStateChanges":
                            // One subject serves every device, so each device sees the brush's
                            // changes; RxAndroidBle keeps states per device.
                            return states;
                        case "getConnectionState":
                            return isBrush && brush.connected ? RxBleConnectionState.CONNECTED
                                    : RxBleConnectionState.DISCONNECTED;
                        case "establishConnection":
                            return isBrush ? connect(brush) : Observable.never();
                        case "toString":
                            return "RxBleDevice(" + mac + ")";
                        case "hashCode":
                            return mac.hashCode();
                        case "equals":
                            return proxy == args[0];
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    /** Connects while subscribed; disposing the subscription drops the link, as RxAndroidBle does. */
    private Observable<RxBleConnection> connect(final Toothbrush brush) {
        return Observable.create(emitter -> {
            if (brush.connected) {
                emitter.onError(new BleAlreadyConnectedException(Toothbrush.MAC));
                return;
            }
            states.onNext(RxBleConnectionState.CONNECTING);
            brush.connected = true;
            emitter.setCancellable(() -> {
                brush.connected = false;
                states.onNext(RxBleConnectionState.DISCONNECTED);
            });
            states.onNext(RxBleConnectionState.CONNECTED);
            emitter.onNext(connection(brush));
        });
    }

    private RxBleConnection connection(final Toothbrush brush) {
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        return (RxBleConnection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{RxBleConnection.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "discoverServices":
                            return Single.just(new RxBleDeviceServices(Collections.singletonList(service)));
                        case "setupNotification":
                            // Any characteristic gets the brush's stream here; RxAndroidBle fails
                            // for one the device lacks.
                            return Observable.<Observable<byte[]>>just(brush.notifications).concatWith(Observable.never());
                        case "writeCharacteristic":
                            return Single.fromCallable(() -> {
                                // The characteristic argument is ignored and a dropped link gives
                                // IllegalStateException; RxAndroidBle writes to that
                                // characteristic and raises BleDisconnectedException.
                                if (!brush.connected) {
                                    throw new IllegalStateException("not connected");
                                }
                                brush.write((byte[]) args[1]);
                                return (byte[]) args[1];
                            });
                        case "getMtu":
                            return 23;
                        case "toString":
                            return "RxBleConnection(" + Toothbrush.MAC + ")";
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }
}
