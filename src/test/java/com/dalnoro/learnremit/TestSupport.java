package com.dalnoro.learnremit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.util.SharedPreferencesUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests and the start share: the stub server, waiting for replies on the main looper, and
 * signing in the way the login screen's second login does.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static StubServer server() {
        try {
            return StubServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** SecondLogin with a seed user's mobile and password; the session then rides on the cookie. */
    public static void signIn(String mobile, String password) {
        server();
        AtomicBoolean done = new AtomicBoolean();
        OkGo.<String>post(ConstantUtils.SecondLogin).params("mobile", mobile).params("password", password)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), ConstantUtils.sessionId,
                                    json.optString("sessionId"));
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                        done.set(true);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        throw new AssertionError("sign-in failed: " + response.getException());
                    }
                });
        waitUntil(done::get);
    }
}
