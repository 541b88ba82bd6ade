package com.elretra.manager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elretra.manager.commonmodule.api.ApiConfig;
import com.elretra.manager.commonmodule.utils.HttpUtils2;
import com.elretra.manager.server.StubSchoolServer;
import com.elretra.manager.signin.SignIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Runs the stand-in server with a test's own data and waits for the app's requests. */
public final class TestSupport {
    private static StubSchoolServer server;

    /** Serves json (single quotes stand for double ones) on a free port and points the app at it. */
    public static StubSchoolServer start(String json) throws Exception {
        server = StubSchoolServer.start(0, json.replace('\'', '"'));
        ApiConfig.setServer(server.url());
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public static void signIn() {
        SignIn.signIn(RuntimeEnvironment.getApplication(), () -> { });
        settle();
    }

    /**
     * Lets delayed work of the next second run, then waits until HttpUtils2 has no call left, no
     * new request came in and the main thread has run what followed.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Dispatcher calls = httpClient().dispatcher();
        long deadline = System.currentTimeMillis() + 10_000;
        int quiet = 0;
        int received = -1;
        while (quiet < 4 && System.currentTimeMillis() < deadline) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            boolean same = calls.runningCallsCount() + calls.queuedCallsCount() == 0 && server.received() == received;
            quiet = idle && same ? quiet + 1 : 0;
            received = server.received();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** HttpUtils2's client, whose calls settle waits for. */
    private static OkHttpClient httpClient() {
        try {
            Field client = HttpUtils2.class.getDeclaredField("CLIENT");
            client.setAccessible(true);
            return (OkHttpClient) client.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hosts fragment in an activity and lets it load. */
    public static FragmentActivity show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return activity;
    }

    /** The texts the screen shows, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<Map<String, String>> requests(String path) {
        return server.requests(path);
    }
}
