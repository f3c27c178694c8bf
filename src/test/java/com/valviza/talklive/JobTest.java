package com.valviza.talklive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valviza.talklive.services.RestOpsService;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

/**
 * Runs a job as its user does: Robolectric is the host, the backend stand-in the server. The host's
 * part that Robolectric leaves out, running the services the screens start, is {@link #serve()}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    @BeforeClass
    public static void pointAtBackend() throws Exception {
        // Runs once per test class, before any test, so every request the app sends goes to this
        // backend.
        System.setProperty("talklive.backend", Backend.start());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs every RestOpsService intent started so far through the service, then delivers its broadcasts. */
    protected static void serve() {
        // Idle first so services started from posted work are queued before the drain.
        shadowOf(Looper.getMainLooper()).idle();
        // Each started intent is taken once; the loop also picks up services started while earlier
        // ones were handled.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            // Other services are taken off the queue but not run.
            if (RestOpsService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildIntentService(RestOpsService.class, intent).create().handleIntent();
            }
            // Deliver this service's broadcasts now; receivers may start further services, which
            // the loop then serves.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts one RestOpsService action as a screen does and serves it; returns its last broadcast, or null. */
    protected static Intent send(String action, String... extras) {
        Intent intent = new Intent(app(), RestOpsService.class).setAction("com.valviza.talklive-" + action);
        // Extras are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // Counted beforehand so only broadcasts caused by this action are considered.
        int before = shadowOf(app()).getBroadcastIntents().size();
        app().startService(intent);
        serve();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.size() > before ? sent.get(sent.size() - 1) : null;
    }
}
