// The start: a short example of Unity's part. It starts the manifest's launcher activity with Robolectric, then
// makes each call of -Dcalls by name as Unity's AndroidJavaObject does, and prints what the activity does.
package bubble.shooter.bunny.pop.panda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHost {
    /**
     * AsyncTask work runs on this single thread, so an empty task that has finished proves every
     * task submitted before it has finished too.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * Index into the application's broadcast list, kept across settles so each broadcast is
     * printed once even though the list only grows.
     */
    private int broadcastsSeen;
    /**
     * The last dialog printed, so a dialog still showing is not printed again on every settle.
     */
    private Dialog dialogSeen;
    private boolean finishingSeen;
    /**
     * Set by start; every call and settle works on this instance.
     */
    MyActivity activity;

    @Test
    public void run() throws Exception {
        // Sends all log lines, including the activity's messages to Unity, to standard output.
        ShadowLog.stream = System.out;
        // An optional -Dqualifiers value such as "de-rDE" is applied before start, so the activity
        // sees it from its first creation.
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        start();
        // Calls are split on ";" and empty entries are skipped, so an absent property or a
        // trailing ";" makes no call.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.isEmpty()) {
                call(call);
            }
        }
    }

    /** Starts the launcher activity of the manifest, as Android does, with background work on a thread of its own. */
    MyActivity start() throws Exception {
        // The executor is swapped before launch, so tasks started during onCreate already run on
        // the thread that settle waits on.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is read from the manifest; the cast on the next line throws
        // ClassCastException if the launcher is not MyActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (MyActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        return activity;
    }

    /** Makes one call: a method of the activity with its arguments, or the player's "result" or "tap". */
    Object call(String call) throws Exception {
        // The -1 keeps trailing empty strings. "cmd_google,isCN," gives three parts, with "" last,
        // and so finds a two-argument method; without it only two parts remain and the lookup
        // fails.
        String[] parts = call.split(",", -1);
        Object returned = null;
        if (parts[0].equals("result")) {
            answer(Integer.parseInt(parts[1]), parts.length > 2 ? new Intent().setData(Uri.parse(parts[2])) : null);
        } else if (parts[0].equals("tap")) {
            tap(parts[1]);
        } else {
            // The lookup goes by name and argument count only, among public methods including
            // inherited ones; of two overloads with the same count, the first that getMethods
            // lists wins.
            Method method = find(parts[0], parts.length - 1);
            Class<?>[] types = method.getParameterTypes();
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // int parameters are parsed from the text, and every other parameter gets the raw
                // String; a bad number throws NumberFormatException before the call.
                arguments[i] = types[i] == int.class ? (Object) Integer.parseInt(parts[i + 1]) : parts[i + 1];
            }
            returned = method.invoke(activity, arguments);
            // Only non-void results are printed, as "<call> returned <value>".
            if (method.getReturnType() != void.class) {
                System.out.println(call + " returned " + returned);
            }
        }
        // Every call settles, so its posted callbacks have run before the caller checks anything.
        settle();
        return returned;
    }

    private Method find(String name, int parameterCount) throws NoSuchMethodException {
        for (Method method : activity.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == parameterCount) {
                return method;
            }
        }
        throw new NoSuchMethodException(name + " with " + parameterCount + " arguments");
    }

    /** The player answers the activity last started for a result. */
    private void answer(int resultCode, Intent data) {
        ShadowActivity.IntentForResult last = null;
        // Drains every pending start-for-result and keeps the newest, so after a pick and then a
        // crop the answer goes to the crop. If none was started, last stays null and the next line
        // throws NullPointerException.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            last = next;
        }
        shadowOf(activity).receiveResult(last.intent, resultCode, data);
    }

    /** The player presses the button with this text of the dialog on screen. */
    private void tap(String text) {
        // Clicks each visible button of the latest dialog whose text matches exactly; with no
        // match nothing happens, and a non-AlertDialog throws ClassCastException.
        for (Button button : buttons((AlertDialog) ShadowDialog.getLatestDialog())) {
            if (button.getText().toString().equals(text)) {
                button.performClick();
            }
        }
    }

    /**
     * Checks the positive, negative and neutral slots in that order and keeps only buttons that
     * exist and are visible.
     */
    private static List<Button> buttons(AlertDialog dialog) {
        List<Button> shown = new ArrayList<>();
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                DialogInterface.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                shown.add(button);
            }
        }
        return shown;
    }

    /** Lets the background work and the main looper run until both are idle, then prints what the activity did. */
    void settle() throws Exception {
        // Background tasks are drained first, so what they post to the main looper runs in the
        // same pass. The loop repeats while the main looper still has work after idling, for
        // example a post from a task that finished meanwhile.
        do {
            background.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
        // getNextStartedActivity removes each intent it returns, so each started activity is
        // printed once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + describe(started));
        }
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            System.out.println("broadcast sent: " + describe(broadcasts.get(broadcastsSeen)));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed only when it is a new AlertDialog that is showing, along with its
        // visible buttons.
        if (dialog != dialogSeen && dialog instanceof AlertDialog && dialog.isShowing()) {
            dialogSeen = dialog;
            for (Button button : buttons((AlertDialog) dialog)) {
                System.out.println("dialog shown with the button: " + button.getText());
            }
        }
        // The flag makes "activity finishing" print once, though isFinishing stays true on later
        // settles.
        if (activity.isFinishing() && !finishingSeen) {
            finishingSeen = true;
            System.out.println("activity finishing");
        }
    }

    private static String describe(Intent intent) {
        // Adds the data uri and, when present, the extras to the intent's own string.
        return intent + " " + intent.getData() + (intent.getExtras() == null ? "" : " " + intent.getExtras());
    }
}
