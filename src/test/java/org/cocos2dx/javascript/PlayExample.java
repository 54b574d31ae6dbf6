/*
 * Replays a script against the real activity under Robolectric. Each line is sent to a helper;
 * then the main looper is drained and any new toast is printed. At the end the view tree of the
 * game's frame is printed. answerPermissions and pass are static so that XiaomiSdkTest can share
 * them.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The engine's part for a try (not run by the test command): starts AppActivity and plays the game's calls
 * from the file named by -Dcalls, a line each: "name|arg|arg" calls XiaomiSdk's static method as the engine's
 * bridge does; "grant" / "deny" answer the pending permission request; "back" presses the back key;
 * "wait N" lets N ms pass. Android's log goes to standard output, so every answer to the game shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayExample {
    private AppActivity activity;

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        Toast shown = null;
        // The default path is resolved against the working directory. Blank lines and lines
        // starting with # are skipped and not echoed.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("wait ")) {
                // substring(5) drops "wait ", so "wait 1300" passes 1300 ms. A value that is not a
                // number throws NumberFormatException and ends the run.
                pass(Long.parseLong(line.substring(5).trim()));
            } else if (line.equals("grant") || line.equals("deny")) {
                answerPermissions(activity, line.equals("grant"));
            } else if (line.equals("back")) {
                // Prints whether the key was taken, then drains the looper so that an exit posted
                // by the key can run before the process check.
                System.out.println("= " + activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
                pass(0);
                System.out.println(ShadowProcess.wasKilled(Process.myPid()) ? "the process ended" : "the game goes on");
            } else {
                // The -1 limit keeps trailing empty fields. So "bannerAd|show|" splits into three
                // parts and matches a two-argument method with an empty fmt.
                call(line.split("\\|", -1));
            }
            pass(0);
            // Comparing the toast object rather than its text means a new toast with the same text
            // is still printed.
            if (ShadowToast.getLatestToast() != shown) {
                shown = ShadowToast.getLatestToast();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        System.out.println("views in the frame:");
        // The first child of the content view is the frame that XiaomiSdk adds its pages and ads
        // to.
        print(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), "  ");
    }

    /**
     * Scans XiaomiSdk's public methods, inherited ones included, and invokes the first whose name
     * and parameter count match, in the order getMethods returns them.
     */
    private void call(String[] parts) throws Exception {
        for (Method method : XiaomiSdk.class.getMethods()) {
            if (method.getName().equals(parts[0]) && method.getParameterCount() == parts.length - 1) {
                Object[] args = new Object[parts.length - 1];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    // Only boolean parameters are converted; every other parameter gets the raw
                    // string. So a method with an int parameter would make invoke throw
                    // IllegalArgumentException.
                    args[i] = type == boolean.class ? (Object) Boolean.parseBoolean(parts[i + 1]) : parts[i + 1];
                }
                // The target is null because the methods are static.
                Object result = method.invoke(null, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + result);
                }
                return;
            }
        }
        // Reached when nothing matches, for example "login|x" when login takes no arguments.
        throw new IllegalArgumentException("no XiaomiSdk." + parts[0] + " with " + (parts.length - 1) + " arguments");
    }

    static void answerPermissions(AppActivity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (granted) {
            // Granting in the application shadow makes later permission checks pass, so a second
            // sdkInit finds nothing left to ask for.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // the answer ends the request, as Activity's own dispatch of the result does
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    // real time passes for the timer, and the main thread runs what was posted to it
    static void pass(long ms) throws InterruptedException {
        // Advances Robolectric's looper clock and sleeps in equal steps of at most 50 ms, so
        // posted work and the real-time Timer both move forward. ms 0 runs a single step without
        // waiting. 120 ms runs steps of 50 until wall time reaches the end, about three of them.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Math.min(ms, 50)));
            Thread.sleep(Math.min(ms, 50));
        } while (System.currentTimeMillis() < end);
        // A final idle runs whatever became due during the last sleep, including tasks the timer
        // thread posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(View view, String indent) {
        // Views with an id show its resource entry name; those without show no id.
        String id = view.getId() == View.NO_ID ? "" : " #" + activity.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // Recurses depth first, indenting two more spaces per level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
