// Device stand-in: under Robolectric, RxBleClient.create hands out the client that reaches the Toothbrush stand-in.
package stubs.ble;

import android.content.Context;

import com.polidea.rxandroidble2.RxBleClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RxBleClient.class)
public class ShadowRxBleClient {

    @Implementation
    public static RxBleClient create(Context context) {
        return new StandInBleClient();
    }
}
