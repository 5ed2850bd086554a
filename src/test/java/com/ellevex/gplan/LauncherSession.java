/*
 * Hosts the app under Robolectric as an interactive loop: run starts the server and the launcher
 * activity, then handles each line of standard input. Each line is split into words, dispatched in
 * command, and followed by settle. Commands either act on shown views, found through
 * WindowManagerGlobal's window roots and searched topmost first, or call methods by reflection
 * with string arguments converted to the parameter types. settle advances the main looper, starts
 * activities the app asked for, tears down finished ones, and prints new toasts and selected log
 * lines. The counters toasts and logs remember what was already printed.
 */
package com.ellevex.gplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetia.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Does the host's part (Android's, here Robolectric's): starts the launcher activity from the
 * manifest and any activity the app starts, then reads one command a line:
 *   Method args...          a call on the running game activity, as the Unity game makes it
 *   Class.method args...    a static or getInstance() call of the social SDK or the plugin framework
 *   press TEXT|ID           press the view with that visible text or id name, or the link with that
 *                           text (longpress likewise, without links)
 *   type TEXT|ID|HINT text  type into a field
 *   pull TEXT|ID            drag the view's content down and let go (pull to refresh)
 *   scroll TEXT|ID          scroll the list to its end
 *   tap TEXT|ID             a finger's tap on the view (for views that read touches, not presses)
 *   back | look | shot FILE.png | pick IMAGE-PATH (answers a request for a picture) | quit
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherSession {
    /**
     * Prefixes tried in order for a Class.method command. A bare class name resolves in the first
     * package that has it, so an equal name in a later package is reached only by its full name.
     */
    private static final String[] PACKAGES = {"com.elmetia.open.", "com.elravik.framework.java.",
            "com.elravik.framework.", "com.downjoy.", "com.ellevex.gplan."};
    /**
     * Live activities, oldest first. The first is the game activity started in run, which plain
     * method commands call and Activity parameters receive.
     */
    private final List<Activity> activities = new ArrayList<Activity>();
    /**
     * Controllers of the activities settle started, so it can drive them through pause, stop and
     * destroy once they finish. The first activity has no entry here.
     */
    private final Map<Activity, ActivityController<? extends Activity>> started = new HashMap<Activity, ActivityController<? extends Activity>>();
    /**
     * The last picture request and the activity to answer, kept until a pick command delivers the
     * result.
     */
    private Intent pictureRequest;
    private Activity pictureRequester;
    /**
     * How many toasts and log entries have already been printed, so each settle prints only the
     * new ones.
     */
    private int toasts;
    private int logs;

    @Test
    public void run() throws Exception {
        System.out.println("stand-in server at " + StandInServer.start().address());
        activities.add(Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get());
        settle();
        System.out.println("ready");
        // Reads until end of input or a line that is quit after trimming. Every other non-empty
        // line is followed by settle, so its effects show before the next read.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            List<String> words = split(line.trim());
            if (words.isEmpty()) {
                continue;
            }
            try {
                command(words.get(0), words.subList(1, words.size()));
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("error: " + cause);
            }
            settle();
        }
    }

    private void command(String name, List<String> args) throws Exception {
        // rest rejoins the arguments with single spaces for the file paths of shot and pick. A
        // quoted word has already lost its quotes.
        String rest = String.join(" ", args);
        if (name.equals("press") || name.equals("longpress")) {
            View view = find(args.get(0), false);
            // A plain press with no matching view falls back to a link with that text. A long
            // press has no link fallback, so it reports no view.
            if (view == null && (name.equals("longpress") || !pressLink(roots(), args.get(0)))) {
                System.out.println("no view " + args.get(0));
            } else if (view != null) {
                press(view, name.equals("longpress"));
            }
        } else if (name.equals("type")) {
            View view = find(args.get(0), true);
            ((EditText) view).setText(String.join(" ", args.subList(1, args.size())));
        } else if (name.equals("pull")) {
            View view = find(args.get(0), false);
            // Four touch points 50 ms apart: down near the top, moves to 110 and 410, and up at
            // 410. Together they make a 400-pixel drag down the view's middle.
            float[] ys = {10, 110, 410, 410};
            for (int i = 0; i < ys.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                view.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, action, view.getWidth() / 2f, ys[i], 0));
            }
        } else if (name.equals("scroll")) {
            AdapterView<?> list = (AdapterView<?>) find(args.get(0), false);
            // Selecting the last position brings it on screen, scrolling the list to its end.
            list.setSelection(list.getCount() - 1);
        } else if (name.equals("back")) {
            // The last shown root is the topmost window, such as a dialog over the activity. Both
            // down and up are sent so key-up handlers run.
            View top = roots().get(roots().size() - 1);
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (name.equals("look")) {
            look(roots().get(roots().size() - 1), "");
        } else if (name.equals("shot")) {
            shot(new File(rest));
        } else if (name.equals("tap")) {
            View view = find(args.get(0), false);
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
            // Advances the main looper by a second so work posted or delayed by the touch runs
            // before the next command.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } else if (name.equals("pick")) {
            Intent data = new Intent().setData(Uri.fromFile(new File(rest)));
            // Delivers the picture as the result of the stored request, with the file's URI as its
            // data, to the activity recorded in settle.
            shadowOf(pictureRequester).receiveResult(pictureRequest, Activity.RESULT_OK, data);
        } else if (name.contains(".")) {
            // Everything before the last dot is the class, so a.b.C.m loads a.b.C, with each
            // package prefix tried first.
            String className = name.substring(0, name.lastIndexOf('.'));
            call(load(className), null, name.substring(name.lastIndexOf('.') + 1), args);
        } else {
            // A name without a dot is a method of the first activity, called on that instance.
            call(activities.get(0).getClass(), activities.get(0), name, args);
        }
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        // Last comes the name as given, so a fully qualified name works. Failing that,
        // ClassNotFoundException goes up to the command loop.
        return Class.forName(name);
    }

    private void call(Class<?> type, Object target, String name, List<String> args) throws Exception {
        // Takes the first public method, inherited ones included, with that name and argument
        // count. Overloads of equal arity are told apart only by getMethods order.
        for (Method method : type.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object receiver = target;
            if (receiver == null && !Modifier.isStatic(method.getModifiers())) {
                // An instance method called without a target runs on the object returned by the
                // class's static getInstance().
                receiver = type.getMethod("getInstance").invoke(null);
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                values[i] = convert(types[i], args.get(i));
            }
            Object result = method.invoke(receiver, values);
            if (method.getReturnType() != void.class) {
                // A return value is printed through string concatenation, so a null result prints
                // as null.
                System.out.println("= " + result);
            }
            return;
        }
        System.out.println("no method " + type.getSimpleName() + "." + name + " with " + args.size() + " arguments");
    }

    /**
     * Converts one word to a parameter value. Numbers and booleans are parsed, and an Activity
     * parameter gets the game activity whatever the word. String[] and ArrayList are split on
     * commas. Any other type gets the word, or null for the literal null. Example: a boolean
     * parameter given yes becomes false, as parseBoolean accepts only true.
     */
    private Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == float.class) return Float.parseFloat(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        if (Activity.class.isAssignableFrom(type)) return activities.get(0);
        // An empty word gives an empty array, not one empty string. ArrayList below has no such
        // case, so there an empty word gives a list holding one empty string.
        if (type == String[].class) return value.isEmpty() ? new String[0] : value.split(",");
        if (type == ArrayList.class) return new ArrayList<String>(java.util.Arrays.asList(value.split(",")));
        return value.equals("null") ? null : value;
    }

    /** Runs the main looper and lets answers from other threads arrive, and starts what the app started. */
    private void settle() throws Exception {
        // Twenty rounds of 25 ms looper time plus 25 ms real sleep, about half a second, let work
        // from other threads post back and chains of started activities settle.
        for (int round = 0; round < 20; round++) {
            // The main looper's clock moves as the real one does, so delayed messages run too.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            for (Activity activity : new ArrayList<Activity>(activities)) {
                // Only one started intent per activity is taken each round; any others wait for
                // later rounds.
                Intent intent = shadowOf(activity).peekNextStartedActivityForResult() == null
                        ? null : shadowOf(activity).getNextStartedActivityForResult().intent;
                if (intent == null) {
                    continue;
                }
                String action = intent.getAction();
                if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
                    pictureRequest = intent;
                    // Started intents are recorded for the whole app: the newest activity asked.
                    pictureRequester = activities.get(activities.size() - 1);
                    System.out.println("the app asks for a picture: answer with pick IMAGE-PATH");
                } else if (intent.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class);
                    // The new activity is built with the app's intent, so its extras reach
                    // onCreate, and is set up through resume.
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                    started.put(controller.get(), controller);
                    activities.add(controller.get());
                } else {
                    // A chooser carries the intent it offers: print what that one sends.
                    Intent offered = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                    System.out.println("intent: " + action + " " + intent.getData() + (offered == null ? ""
                            : " offering " + offered.getAction() + " " + offered.getType() + " \""
                            + offered.getStringExtra(Intent.EXTRA_TEXT) + "\""));
                }
            }
            for (Activity activity : new ArrayList<Activity>(activities)) {
                // Only activities this class started are driven to destroy; finishing ones that
                // aren't in started are left as they are.
                if (activity.isFinishing() && !activity.isDestroyed() && started.containsKey(activity)) {
                    started.remove(activity).pause().stop().destroy();
                }
            }
            activities.removeIf(Activity::isDestroyed);
            Thread.sleep(25);
        }
        // Toasts and logs are printed once per settle, after all rounds, in the order they were
        // made.
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        while (toasts < shown.size()) {
            // The toast's text is read from the shadow's private text field by reflection.
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            System.out.println("toast: " + text.get(shadowOf(shown.get(toasts++))));
        }
        List<ShadowLog.LogItem> log = ShadowLog.getLogs();
        for (; logs < log.size(); logs++) {
            String tag = log.get(logs).tag;
            // Only the framework, Downjoy and StatService tags are echoed; other logs are counted
            // but skipped.
            if (tag.startsWith("ElraVik") || tag.equals("Downjoy") || tag.equals("StatService")) {
                System.out.println(tag + ": " + log.get(logs).msg);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<View> roots() throws Exception {
        // Reads the framework's private list of window root views by reflection. The list is in
        // the order windows were added, so the last is topmost.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> shown = new ArrayList<View>();
        for (View view : (List<View>) views.get(instance)) {
            // Hidden windows are dropped, so indexes into the result count only visible ones.
            if (view.isShown()) {
                shown.add(view);
            }
        }
        return shown;
    }

    /** Presses the link (a clickable part of a shown text) whose text is the key, topmost window first. */
    private static boolean pressLink(List<View> views, String key) {
        // Windows and children are both searched from the end backward, so a later window or a
        // later child wins.
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i);
            if (!view.isShown()) {
                continue;
            }
            if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
                Spanned text = (Spanned) ((TextView) view).getText();
                for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
                    // The whole text of the clickable span must equal the key; a key inside a
                    // longer link doesn't match.
                    if (key.equals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())) {
                        link.onClick(view);
                        return true;
                    }
                }
            }
            List<View> children = new ArrayList<View>();
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                children.add(((ViewGroup) view).getChildAt(c));
            }
            if (pressLink(children, key)) {
                return true;
            }
        }
        return false;
    }

    /** The view, topmost window first, whose text, id name or (for fields) hint is the key. */
    private static View find(String key, boolean field) throws Exception {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), key, field);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String key, boolean field) {
        if (!view.isShown()) {
            return null;
        }
        // With field set, only EditText views match, by id name, text, hint or content
        // description. Without it, any view matches by id name, text or content description, but
        // never by hint.
        if (!field || view instanceof EditText) {
            if (key.equals(idName(view))) return view;
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                if (key.equals(text.getText().toString())) return view;
                if (field && text.getHint() != null && key.equals(text.getHint().toString())) return view;
            }
            if (view.getContentDescription() != null && key.equals(view.getContentDescription().toString())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // in a frame the last child is drawn on top: a page pushed over another is searched first
            boolean stacked = group instanceof FrameLayout;
            for (int n = 0; n < group.getChildCount(); n++) {
                // Example: in a frame with three children the order is 2, 1, 0, while other groups
                // go 0, 1, 2.
                int i = stacked ? group.getChildCount() - 1 - n : n;
                View found = find(group.getChildAt(i), key, field);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            // Views with ids that no resource table names make getResourceEntryName throw, which
            // is read as having no name.
            return view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Presses the view, or the nearest one above it that takes presses or is a list's row. */
    private static void press(View view, boolean longPress) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            // A list row that doesn't take the press itself goes to the list as an item click at
            // its position, as a finger on the row would.
            if (parent instanceof AdapterView && !(longPress ? v.isLongClickable() : v.isClickable())) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                if (longPress) {
                    list.getOnItemLongClickListener().onItemLongClick(list, v, position, list.getItemIdAtPosition(position));
                } else {
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
                return;
            }
            // Otherwise the first clickable (or long-clickable) view from here up takes the press,
            // so a press inside a clickable row never reaches the list.
            if (longPress ? v.isLongClickable() : v.isClickable()) {
                if (longPress) v.performLongClick(); else v.performClick();
                return;
            }
        }
        System.out.println("nothing to press there");
    }

    private static void look(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String id = idName(view);
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        if (text.isEmpty() && view instanceof EditText && ((EditText) view).getHint() != null) {
            text = "hint: " + ((EditText) view).getHint();
        }
        // Only views with an id name or text are printed, but their children are walked either
        // way, one space deeper per level.
        if (id != null || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + (text.isEmpty() ? "" : " \"" + text + "\""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                look(group.getChildAt(i), indent + " ");
            }
        }
    }

    private static void shot(File file) throws Exception {
        // Let the clock pass the page change's animations. Robolectric ends a view's animation without taking a
        // removed view off its parent's drawing list, as Android's draw does at the animation's end: take them off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<View> roots = roots();
        for (View root : roots) {
            clearRemoved(root);
        }
        // The first root sets the picture's size. Each window is drawn at its screen position in
        // window order, so dialogs appear over the activity.
        View screen = roots.get(0);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] at = new int[2];
        for (View root : roots) {
            root.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    private static void clearRemoved(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Drops views kept only for an exit animation, so removed pages don't show in the
            // picture.
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                clearRemoved(group.getChildAt(i));
            }
        }
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<String>();
        // A quoted run is one word without its quotes; otherwise a word is any run of non-space
        // characters. Example: press "Log in" now gives press, Log in and now. An empty pair of
        // quotes gives an empty word.
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }
}
