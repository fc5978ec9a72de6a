// Stand-in for Android running the app's started services: Robolectric only records startService and stopService.
package stubs.host;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Hands the recorded stops and starts to the services, as Android would: the first start creates the
 * service, every start reaches onStartCommand, a stop destroys it. Call pump() while waiting on them.
 */
public final class ServiceRunner {
    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();

    private ServiceRunner() {
    }

    public static synchronized void pump() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = RUNNING.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = RUNNING.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                RUNNING.put(name, service);
            }
            service.get().onStartCommand(intent, 0, 0);
        }
    }

    /** The running instance of this service, or null. */
    public static synchronized <T extends Service> T running(Class<T> type) {
        ServiceController<? extends Service> service = RUNNING.get(type.getName());
        return service == null ? null : type.cast(service.get());
    }
}
