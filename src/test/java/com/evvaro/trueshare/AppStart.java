/*
 * Launches the app in Robolectric the way a device would, follows it to whichever screen it
 * settles on, and reports that screen. start() gets the launcher activity from the package manager
 * and builds it. It then moves the main looper's clock past the splash delay and, for three
 * seconds of wall-clock time, builds each activity the current screen starts. collectTexts walks
 * the final screen's view tree for visible text, and the decor view is drawn into a bitmap that is
 * saved as a PNG. The backend has to be started before the first activity is built.
 */
package com.evvaro.trueshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric is the host. Starts the stand-in backend, launches the manifest's
 * MAIN/LAUNCHER activity as Android would (the Application is made first), lets the main looper run,
 * then prints the screen's visible texts and writes target/screen.png. Run with
 * {@code mvn test -Dtest=AppStart}; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before any activity exists, so the first requests the launcher screen sends get
        // answers.
        Robo.backend();
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity declares MAIN/LAUNCHER; the
        // assert turns that into a readable failure instead of a NullPointerException on
        // getComponent.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest has no launcher activity", launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the view tree is
        // attached before any looper time passes.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Activity shown = activity;
        // The splash waits 1 s on the main looper's clock before it opens the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The loop ends on a wall-clock deadline, not on a screen appearing: later screens may
        // wait on network threads, so it keeps idling and polling for the full 3 s.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            // An always-true condition makes await idle the main looper exactly once and return,
            // delivering whatever network answers have arrived so far.
            Robo.await(() -> true);
            // Only the screen shown last is asked for started intents, and `shown` then moves to
            // the new activity, so a chain of screens is followed one step per pass;
            // getNextStartedActivity also removes the intent, so no screen is built twice.
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(cls, next).setup().get();
            }
            Thread.sleep(50);
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size; createBitmap throws if either side is
        // 0, so the screen must have been laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; under Maven that is the module root,
        // whose target folder exists once tests have compiled.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }

    /**
     * Depth-first in child order, so texts print in layout order. isShown is false when this view
     * or any ancestor is not VISIBLE, so a hidden subtree is cut off at its root. TextViews with
     * empty text are left out; buttons and edit fields are TextViews too, so their labels and
     * input are listed.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
