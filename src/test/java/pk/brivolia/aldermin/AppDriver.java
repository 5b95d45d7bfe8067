package pk.brivolia.aldermin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.Backend;

/**
 * Runs the app as its user would under Robolectric, against the backend stand-in: it starts the
 * activities that the app starts, hands results back to the one that asked, and lets the clock
 * and the main looper run. AsyncTasks run their background part at once, so every screen has
 * its server's answer when settle() returns.
 */
public class AppDriver {

    public final Backend server;
    /** Live activities, the one on top last. */
    public final List<Activity> stack = new ArrayList<>();
    /** Intents that leave the app (browser links, the store, file viewers). */
    public final List<Intent> external = new ArrayList<>();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();

    public AppDriver() throws Exception {
        // AsyncTask's background part runs at once on the calling thread instead of a pool thread.
        // What it posts to the main looper is delivered by settle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // as in a new process, no snackbar is showing: the support library keeps the shown one in
        // a static manager, and a later snackbar waits until that one is dismissed
        Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        // A renamed field makes getDeclaredField throw, and every test then fails in its
        // constructor.
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        server = Backend.start();
    }

    public void close() {
        // Activities are torn down from the top down. An activity that finished itself throws here
        // and is skipped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (Exception ignored) {
                // an activity that finished itself is already gone
            }
        }
        server.stop();
    }

    /** Starts an activity as the launcher would, then lets the app run. */
    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        // A launched activity answers no caller, so it has no request.
        requests.add(null);
        stack.add(c.get());
        settle();
        return c.get();
    }

    public <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public Activity top() {
        return stack.get(stack.size() - 1);
    }

    /** Lets the main looper run, starting and finishing activities until nothing changes. */
    public void settle() {
        // At most 200 rounds are run. An app that keeps starting activities fails here instead of
        // hanging the test.
        for (int round = 0; round < 200; round++) {
            ShadowLooper.idleMainLooper();
            boolean changed = false;
            ShadowActivity.IntentForResult next;
            // Only the top activity's started intents are read.
            while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                changed = true;
                ComponentName cn = next.intent.getComponent();
                // An intent without a component, or for another package, is recorded and not
                // started.
                if (cn == null || !cn.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    external.add(next.intent);
                    continue;
                }
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next.intent);
                    controllers.add(c);
                    // A request code of 0 or more means the start was made for a result; a plain
                    // start gives a negative code.
                    requests.add(next.requestCode >= 0 ? next.intent : null);
                    // The activity is put on the stack before setup, so what it starts while being
                    // created is read from it on the next turn of this loop.
                    stack.add(c.get());
                    c.setup();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // stack, controllers and requests stay parallel by index. Going from the top down
            // keeps the lower indices valid while entries are removed.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i);
                if (!a.isFinishing()) continue;
                changed = true;
                Intent request = requests.get(i);
                ActivityController<?> c = controllers.get(i);
                stack.remove(i);
                controllers.remove(i);
                requests.remove(i);
                if (request != null && i > 0) {
                    // The original request intent is handed back, so the caller sees its own
                    // request code with the finished activity's result.
                    shadowOf(stack.get(i - 1)).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                try {
                    c.pause().stop().destroy();
                } catch (Exception ignored) {
                    // destroyed while it finished
                }
            }
            if (!changed) return;
        }
        throw new IllegalStateException("the app kept starting activities");
    }

    /** Moves the clock on (CountDownTimers, delayed posts), then settles. */
    public void advance(long seconds) {
        // The clock is moved on and any timers and posts that fall due are run.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        settle();
    }

    // ---- looking at the screen ----

    /** The dialog shown last that is still showing, or null. */
    public static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        Dialog d = dialog();
        // A showing dialog is searched first, then the top activity.
        View v = d != null ? d.findViewById(id) : null;
        if (v == null) v = top().findViewById(id);
        if (v == null) throw new AssertionError("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) + " on " + top().getClass().getSimpleName());
        return (V) v;
    }

    /** A row of the list that showed item from, bound again to item to, as when the list scrolls and reuses it. */
    public View reusedRow(int list, int from, int to) {
        RecyclerView rv = view(list);
        // View type 0 is assumed. Binding twice leaves whatever the first item set and the second
        // did not reset.
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(row, from);
        rv.getAdapter().bindViewHolder(row, to);
        return row.itemView;
    }

    /** The texts of the shown text views of the top activity (or its shown dialog), in order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        Dialog d = dialog();
        collect(d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            // An empty field reports its hint instead of its text.
            CharSequence t = v instanceof EditText && ((EditText) v).getText().length() == 0 ? ((EditText) v).getHint() : ((TextView) v).getText();
            // Blank texts are left out, and texts are trimmed.
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    public boolean shows(String text) {
        for (String t : texts()) if (t.contains(text)) return true;
        return false;
    }

    // ---- acting ----

    public void click(int id) {
        View v = view(id);
        // performClick returns false when no listener is set. A compound button still toggles
        // then, so it is let through.
        if (!v.performClick() && !(v instanceof android.widget.CompoundButton)) {
            throw new AssertionError("nothing happens on a click of " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        settle();
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        settle();
    }

    /** Picks an item of a spinner (or other adapter view) by its position. */
    public void pick(int id, int position) {
        AdapterView<?> v = view(id);
        v.setSelection(position);
        settle();
    }

    /** Sets the date of the shown date picker and presses its OK. */
    public void pickDate(LocalDate d) {
        DatePickerDialog dpd = (DatePickerDialog) dialog();
        // DatePickerDialog counts months from 0, so March (3) is passed as 2.
        dpd.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the date picker of a button and picks the date. */
    public void pickDate(int buttonId, LocalDate d) {
        click(buttonId);
        pickDate(d);
    }

    /** Chooses an item of the top activity's navigation drawer. */
    public void drawer(int itemId) {
        NavigationView nav = (NavigationView) top().findViewById(R.id.nav_view);
        MenuItem item = nav.getMenu().findItem(itemId);
        ((NavigationView.OnNavigationItemSelectedListener) top()).onNavigationItemSelected(item);
        settle();
    }

    /** Chooses an item of the top activity's options menu. */
    public void menu(int itemId) {
        shadowOf(top()).clickMenuItem(itemId);
        settle();
    }

    /** Draws the top activity into a PNG file. */
    public void screenshot(File file) throws Exception {
        // The looper runs 100 ms so pending layout and drawing are done first.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View root = top().getWindow().getDecorView();
        // A window that was never laid out has width 0 and gives no picture.
        if (root.getWidth() == 0) return;
        Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bm));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
