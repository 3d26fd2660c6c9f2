/*
 * Helpers shared by the Robolectric tests: they start and reset the backend, reach into the app's
 * Volley queues and image cache through reflection, and run the main looper until a condition
 * holds. Volley answers come back on background threads and only reach the app when the main
 * looper runs. That is why settle, awaitRequest and call are all built on await, which alternates
 * idling the looper with short sleeps. Call backend() at the start of each test, before any screen
 * is built, because it also clears what the previous test left in the static queues and cache.
 */
package com.evvaro.trueshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evvaro.trueshare.activity.account.AccountManager;
import com.evvaro.trueshare.model.Member;
import com.evvaro.trueshare.service.communicate.ApiClient;
import com.evvaro.trueshare.service.communicate.ResponseCallback;
import com.evvaro.trueshare.util.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.StandInBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in backend and waiting for the app's network answers on the main looper. */
public final class Robo {
    private Robo() {
    }

    /** Starts (once) the stand-in backend, forgets earlier answers and requests. */
    public static StandInBackend backend() {
        StandInBackend backend = StandInBackend.start();
        backend.reset();
        // Runs on every call, not only the first start, because the queues are static and outlive
        // each test's looper.
        releaseHeldRequests();
        return backend;
    }

    /**
     * Volley holds back a request to an address still in flight until the earlier answer is handed
     * on the main looper. A test that ended first (each test resets the looper) leaves its requests
     * unfinished and later requests to their addresses held for good: forget them.
     */
    private static void releaseHeldRequests() {
        forgetRequests(apiQueue());
        // Passing a null owner reads a static field. ImageLoader's queue may still be null if no
        // image has been requested; forgetRequests returns early for that case.
        forgetRequests((RequestQueue) field(ImageLoader.class, "queue", null));
        // A new start of the app has no images in memory yet.
        ((LruCache<?, ?>) field(ImageLoader.class, "cache", null)).evictAll();
    }

    private static void forgetRequests(RequestQueue queue) {
        if (queue == null) {
            return;
        }
        // Each collection is locked on itself while it is cleared, because the queue's dispatcher
        // threads read and change these collections at the same time.
        Map<?, ?> held = (Map<?, ?>) field(RequestQueue.class, "mWaitingRequests", queue);
        synchronized (held) {
            held.clear();
        }
        Set<?> current = (Set<?>) field(RequestQueue.class, "mCurrentRequests", queue);
        synchronized (current) {
            current.clear();
        }
    }

    /** Runs the main looper until every request of the app's queue is answered and handed on. */
    public static void settle() {
        settle(apiQueue());
    }

    /** Runs the main looper until the images being loaded have come and been shown. */
    public static void settleImages() {
        settle((RequestQueue) field(ImageLoader.class, "queue", null));
    }

    private static void settle(RequestQueue queue) {
        // The set is looked up once and then polled. Each check locks it, because network threads
        // remove finished requests concurrently. The queue passed in must not be null.
        Set<?> current = (Set<?>) field(RequestQueue.class, "mCurrentRequests", queue);
        await(() -> {
            synchronized (current) {
                return current.isEmpty();
            }
        });
    }

    private static RequestQueue apiQueue() {
        // Reads the static ApiClient.instance and then that object's requestQueue field.
        return (RequestQueue) field(ApiClient.class, "requestQueue", field(ApiClient.class, "instance", null));
    }

    /**
     * The owner is null for static fields. Checked reflection failures are rethrown unchecked, so
     * callers need no throws clause, and a renamed field fails the test immediately.
     */
    private static Object field(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (fails after 20 s). */
    public static void await(BooleanSupplier condition) {
        // The deadline uses wall-clock time because idle() runs only tasks that are already due
        // and never moves the looper's clock forward.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before each check, so the condition sees the effects of answers
            // delivered so far; a condition that is already true still costs one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked only after the condition has failed. The 20 ms sleep gives
            // network threads time to make progress between passes.
            assertTrue("condition not met in 20 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The screen the activity started last, checked to be of the given class. */
    public static Intent next(Activity activity, Class<?> screen) {
        // Takes and removes the oldest intent the activity started; the activity must have started
        // one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Logs in a member as a login answer does; the stand-in backend takes the session as that member's. */
    public static void login(int memberId, String uname) {
        // Only the id and uname are set; every other Member field keeps its default.
        Member member = new Member();
        member.member_id = memberId;
        member.uname = uname;
        AccountManager.getInstance().onLogin(member);
        // start() hands back the already running backend, so actAs ties the backend's session to
        // this member for later requests.
        StandInBackend.start().actAs(memberId);
    }

    /** Waits until the stand-in has seen a request to this path. */
    public static void awaitRequest(StandInBackend backend, String path) {
        await(() -> backend.lastQuery(path) != null);
    }

    /** Makes a service call of the app and waits for what it answers (fails after 20 s without a result). */
    public static <T> T call(Consumer<ResponseCallback<T>> call) {
        // The list is a holder the anonymous callback can add to. Only the first answer is
        // returned, and only onSuccess adds anything.
        List<T> answer = new ArrayList<>();
        call.accept(new ResponseCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answer.add(result);
            }
        });
        await(() -> !answer.isEmpty());
        return answer.get(0);
    }
}
