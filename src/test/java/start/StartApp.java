package start;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Layout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app as its user does, with Robolectric as the host. Starts the stand-in server, lets
 * Robolectric build the Application from the manifest, starts the manifest's launcher activity, follows the
 * activities and services the app starts, then plays the actions file (-Dactions=path) and prints the screen after
 * each step. Run: mvn -q -o test -Dtest=StartApp -Dactions=src/test/java/start/actions.txt -DfailIfNoTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Map<String, Service> services = new HashMap<>();
    private final Map<Activity, String> tasks = new HashMap<>();
    private Application app;
    private Bitmap frame;
    private int startId, toasts, fieldNo;
    /** The user went home: the app's activities are stopped behind the launcher until one of them is started again. */
    private boolean away;

    @Test
    public void run() throws Exception {
        startServer(System.getProperty("server", "standin.server.StandInServer"));
        RuntimeEnvironment.setQualifiers("w411dp-h731dp-xhdpi");
        app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        install();
        prepareBoundServices();
        // The device's storage has free space, as a device's has (Robolectric's StatFs reports none).
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        launch();
        step("start", 3000);
        String file = System.getProperty("actions");
        if (file == null) return;
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] a = line.split(" ", 2);
            String arg = a.length > 1 ? a[1] : "";
            switch (a[0]) {
                case "tap": if (away && arg.contentEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()))) launch(); else touch(arg, false, line); break;
                case "touch": case "longtouch": String[] xy = arg.split(" "); finger(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), a[0].equals("longtouch")); break;
                case "longpress": touch(arg, true, line); break;
                case "swipe": String[] s = arg.split(" "); swipe(Float.parseFloat(s[0]), Float.parseFloat(s[1]), Float.parseFloat(s[2]), Float.parseFloat(s[3])); break;
                case "tapid": click(findId(arg), line); break;
                case "type": type(arg, line); break;
                case "enter": enter(line); break;
                case "link": startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); break;
                case "shortcut": shortcut(arg, line); break;
                case "push": push(arg); break;
                case "notification": tapNotification(arg, line); break;
                case "due": due(arg); break;
                case "home": if (!stack.isEmpty() && !away) stack.peek().pause().windowFocusChanged(false).stop(); away = true; break;
                case "back": back(); break;
                case "wait": break;
                case "shot": shot(arg); break;
                default: System.out.println("unknown action: " + line);
            }
            step(line, a[0].equals("wait") ? Long.parseLong(arg) : 500);
        }
    }

    /** The launcher's tap on the app's icon: the manifest's launcher activity, in a new task. */
    private void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        startActivity(launch.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The stand-in server, if it is on the class path: its static start() or main(). */
    private static void startServer(String name) {
        try {
            Class<?> c = Class.forName(name);
            try {
                c.getMethod("start").invoke(null);
            } catch (NoSuchMethodException e) {
                c.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            }
            System.out.println("stand-in server started: " + name);
        } catch (ClassNotFoundException e) {
            System.out.println("no stand-in server " + name + " on the class path");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The install and the process start: the manifest's install-time permissions are granted, its providers created. */
    private void install() throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_PROVIDERS);
        // The platform's permissions and their protection levels, as the framework's manifest declares them.
        Map<String, Integer> levels = new HashMap<>();
        XmlResourceParser x = Resources.getSystem().getAssets().openXmlResourceParser("AndroidManifest.xml");
        String ns = "http://schemas.android.com/apk/res/android";
        for (int e = x.next(); e != XmlResourceParser.END_DOCUMENT; e = x.next()) {
            if (e == XmlResourceParser.START_TAG && x.getName().equals("permission")) {
                levels.put(x.getAttributeValue(ns, "name"), x.getAttributeIntValue(ns, "protectionLevel", 0) & PermissionInfo.PROTECTION_MASK_BASE);
            }
        }
        for (String name : info.requestedPermissions) {
            if (levels.getOrDefault(name, -1) == PermissionInfo.PROTECTION_NORMAL) shadowOf(app).grantPermissions(name);
        }
        for (ProviderInfo p : info.providers == null ? new ProviderInfo[0] : info.providers) {
            try {
                Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class), p.authority);
            } catch (ClassNotFoundException e) {
                System.out.println("provider not in the build: " + p.name);
            }
        }
    }

    /** The system creates a service when it is bound; Robolectric needs its binder ahead. */
    private void prepareBoundServices() throws Exception {
        for (ServiceInfo si : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, si.name);
            try {
                Service s = service(intent);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), s.onBind(intent));
            } catch (ClassNotFoundException | LinkageError e) {
                System.out.println("service not in the build: " + si.name);
            } catch (RuntimeException e) {
                // Made ahead only for binding: one that cannot start before the app has used it is left to a later start.
                services.remove(si.name);
                System.out.println("service not made ahead: " + si.name + " (" + e + ")");
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Service service(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name)) {
            services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().get());
        }
        return services.get(name);
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && !stack.isEmpty()) {
            allowPermissions(intent);
            return;
        }
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                System.out.println("(leaves the app: " + intent + ")");
                return;
            }
            cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        intent.setComponent(cn);
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        String task = app.getPackageName();
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(cn, 0);
            orient(info.screenOrientation, null);
            mode = info.launchMode;
            task = info.taskAffinity;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("not in the manifest: " + cn.getClassName());
        }
        // A new task is that of the activity's affinity; else it joins the task of the activity that starts it.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0 && !stack.isEmpty()) task = tasks.get(stack.peek().get());
        String in = task;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) if (Objects.equals(in, tasks.get(c.get()))) c.get().finish();
        }
        // A running single-top (on top), single-task or single-instance activity gets the intent through onNewIntent.
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().isFinishing() || !c.get().getClass().getName().equals(cn.getClassName())) continue;
            boolean top = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            if (!(top && c == stack.peek() || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE)) break;
            for (ActivityController<? extends Activity> above : stack) if (above != c) above.get().finish(); else break;
            follow();
            // The one in front takes the new intent as the system hands it: a stopped one restarts before it (its task
            // brought back), a resumed one pauses; it resumes after it.
            boolean front = c == stack.peek();
            if (front && away) c.restart(); else if (front && c.get().isResumed()) c.pause();
            c.newIntent(intent);
            if (front && !c.get().isResumed()) c.resume().windowFocusChanged(true);
            away = false;
            return;
        }
        ActivityController<? extends Activity> previous = away ? null : stack.peek();
        if (previous != null && previous.get().isResumed()) previous.pause().windowFocusChanged(false);
        ActivityController<? extends Activity> next = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cn.getClassName()), intent);
        shadowOf(next.get()).setIsTaskRoot(stack.stream().noneMatch(c -> !c.get().isFinishing() && Objects.equals(in, tasks.get(c.get()))));
        // One that finishes in onCreate (a trampoline) is destroyed at once, as on a device: never started nor resumed.
        // When it starts nothing, what was in front resumes, or the task it was started in comes back to the front.
        if (next.create().get().isFinishing()) {
            next.destroy();
            ActivityController<? extends Activity> top = stack.peek();
            if (top != null && shadowOf(app).peekNextStartedActivity() == null && (previous != null || Objects.equals(in, tasks.get(top.get())))) {
                if (away) top.restart();
                top.resume().windowFocusChanged(true);
                away = false;
            }
            return;
        }
        away = false;
        tasks.put(next.get(), task);
        stack.push(next.start().postCreate(null).resume().visible().topActivityResumed(true).windowFocusChanged(true));
        if (previous != null) previous.stop();
    }

    /** The system's permission dialog, answered as a user who allows: the result goes back to the asking activity. */
    private void allowPermissions(Intent request) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(names);
        System.out.println("(system permission dialog: allowed " + String.join(", ", names) + ")");
        shadowOf(stack.peek().get()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    /** Lets the main looper and the app's threads run for ms, following what the app starts or finishes. */
    private void step(String what, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            drawFrame();
        } while (System.currentTimeMillis() < end);
        System.out.println("== after " + what);
        print();
    }

    /** The display: each frame draws the windows on screen, so views that animate as they draw go on. */
    private void drawFrame() {
        for (View w : windows()) {
            if (!w.isShown() || w.getWidth() == 0 || w.getHeight() == 0) continue;
            if (frame == null || frame.getWidth() != w.getWidth() || frame.getHeight() != w.getHeight()) {
                frame = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
            }
            w.draw(new Canvas(frame));
        }
    }

    private void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) startActivity(next);
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() == null) continue;
            service(next).onStartCommand(next, 0, ++startId);
        }
        if (!stack.isEmpty()) orient(stack.peek().get().getRequestedOrientation(), stack.peek());
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            boolean top = c == stack.peek();
            (top ? c.pause().stop() : c).destroy();
            stack.remove(c);
            tasks.remove(c.get());
            if (top && !stack.isEmpty()) stack.peek().restart().resume().windowFocusChanged(true);
        }
    }

    /** The device turns to the orientation the activity asks for, as the system does. */
    private void orient(int want, ActivityController<? extends Activity> c) {
        boolean land = want == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || want == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || want == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || want == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        boolean port = want == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || want == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || want == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT || want == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        int have = app.getResources().getConfiguration().orientation;
        if (land && have != Configuration.ORIENTATION_LANDSCAPE || port && have != Configuration.ORIENTATION_PORTRAIT) {
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            if (c != null) c.configurationChange(app.getResources().getConfiguration()).visible();
        }
    }

    /** The windows on screen: the top activity's and those above it (dialogs, pop-ups), not the stopped ones. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        if (away) return roots;
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) roots.add(wm.getRootView(name));
        for (ActivityController<? extends Activity> c : stack) if (c != stack.peek()) roots.remove(c.get().getWindow().getDecorView());
        return roots;
    }

    private void print() {
        System.out.println("activity: " + (stack.isEmpty() || away ? "none" : stack.peek().get().getClass().getName()));
        fieldNo = 0;
        for (View root : windows()) {
            System.out.println("window " + root.getClass().getSimpleName() + ":");
            print(root);
        }
        for (StatusBarNotification posted : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            System.out.println("notification: " + shown(posted.getNotification()));
        }
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }

    private void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println("  field " + ++fieldNo + " " + idName(v) + ": '" + e.getText() + "'" + (e.getHint() != null ? " (" + e.getHint() + ")" : ""));
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            boolean button = v instanceof Button || v.isClickable();
            System.out.println("  " + (button ? "button" : "text") + ": " + ((TextView) v).getText() + checked(v));
        } else if (v instanceof AdapterView) {
            System.out.println("  list " + idName(v) + ": " + ((AdapterView<?>) v).getCount() + " items");
        } else if (v.isClickable() && v.getId() != View.NO_ID) {
            System.out.println("  button " + idName(v) + checked(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    private static String checked(View v) {
        return v instanceof Checkable ? ((Checkable) v).isChecked() ? " (checked)" : " (not checked)" : "";
    }

    private String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + v.getId();
        }
    }

    private View findId(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (View root : windows()) {
            View v = find(root, null, id);
            if (v != null) return v;
        }
        return null;
    }

    private static View find(View v, String text, int id) {
        if (!v.isShown()) return null;
        if (text == null ? v.getId() == id && id != 0 : v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), text, id);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View findPart(View v, String words) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getLayout() != null && ((TextView) v).getText().toString().contains(words)) return v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = findPart(((ViewGroup) v).getChildAt(i), words);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A finger on a shown text: the touch goes to the top window at that spot, and in it to what lies on top there. */
    private void touch(String text, boolean longPress, String line) {
        List<View> shown = windows();
        View v = null, window = null;
        for (int i = shown.size() - 1; i >= 0 && v == null; i--) v = find(window = shown.get(i), text, 0);
        for (int i = shown.size() - 1; i >= 0 && v == null; i--) v = findPart(window = shown.get(i), text);
        if (v == null) {
            System.out.println("no text to tap: " + line);
            return;
        }
        // A text out of sight in a scrolling list: the user scrolls it into the list's shown part first.
        View list = v;
        while (!(list instanceof ScrollView) && list.getParent() instanceof View) list = (View) list.getParent();
        Rect seen = new Rect();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (list instanceof ScrollView && list.getGlobalVisibleRect(seen) && at[1] + v.getHeight() > seen.bottom) list.scrollBy(0, at[1] + v.getHeight() - seen.bottom);
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        String all = ((TextView) v).getText().toString();
        if (!all.equals(text)) { // words in a longer text (a link in it): the finger goes on them
            Layout l = ((TextView) v).getLayout();
            int c = all.indexOf(text) + text.length() / 2, row = l.getLineForOffset(c);
            x += ((TextView) v).getTotalPaddingLeft() + l.getPrimaryHorizontal(c) - v.getWidth() / 2f;
            y += ((TextView) v).getTotalPaddingTop() + (l.getLineTop(row) + l.getLineBottom(row)) / 2f - v.getHeight() / 2f;
        }
        finger(x + offset(window, true), y + offset(window, false), longPress);
    }

    /** A finger at a point of the screen (pixels, as in a shot): the touch goes to the top window there. */
    private void finger(float x, float y, boolean longPress) {
        List<View> shown = windows();
        if (shown.isEmpty()) return;
        View top = shown.get(shown.size() - 1);
        x -= offset(top, true);
        y -= offset(top, false);
        long down = SystemClock.uptimeMillis();
        press(top, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        long hold = longPress ? ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() + 100 : 50;
        // a tap's up follows at once: idled, frames drawn at once (15 ms each on the looper's clock) while wall-clock
        // fades run could carry the hold past the long-press timeout
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
        press(top, MotionEvent.obtain(down, down + hold, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger drawn from one point to another (a list dragged), held still there before it lifts. */
    private void swipe(float x1, float y1, float x2, float y2) {
        List<View> shown = windows();
        if (shown.isEmpty()) return;
        View top = shown.get(shown.size() - 1);
        x1 -= offset(top, true); x2 -= offset(top, true);
        y1 -= offset(top, false); y2 -= offset(top, false);
        long down = SystemClock.uptimeMillis();
        press(top, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            press(top, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        press(top, MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static void press(View window, MotionEvent event) {
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Where a window lies on the screen: windows smaller than the activity's are centred, as dialogs are (see shot). */
    private int offset(View window, boolean x) {
        View screen = stack.isEmpty() ? window : stack.peek().get().getWindow().getDecorView();
        return x ? (screen.getWidth() - window.getWidth()) / 2 : (screen.getHeight() - window.getHeight()) / 2;
    }

    /** Typing into a shown field found by its hint, its number among the shown fields (1 or field 1, as printed) or its id name; no text empties it. */
    private void type(String arg, String line) {
        List<EditText> fields = new ArrayList<>();
        for (View w : windows()) fields(w, fields);
        for (int i = 0; i < fields.size(); i++) {
            EditText f = fields.get(i);
            for (Object key : new Object[] {f.getHint(), i + 1, "field " + (i + 1), idName(f)}) {
                if (key == null || !(arg + " ").startsWith(key + " ")) continue;
                f.requestFocus();
                f.setText(arg.substring(Math.min(arg.length(), (key + " ").length())));
                f.setSelection(f.length()); // the cursor stays after the typed text
                return;
            }
        }
        System.out.println("no field: " + line);
    }

    /** The back key: it goes to the top window that takes keys (a dialog over the activity takes it first, as on a device). */
    private void back() {
        List<View> shown = windows();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View w = shown.get(i);
            if ((((WindowManager.LayoutParams) w.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0) continue;
            for (int key : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) w.dispatchKeyEvent(new KeyEvent(key, KeyEvent.KEYCODE_BACK));
            return;
        }
    }

    /** The keyboard's action key on the focused field: the input method performs the field's editor action (send, done...), else sends enter. */
    private void enter(String line) {
        List<View> shown = windows();
        View f = null;
        for (int i = shown.size() - 1; i >= 0 && f == null; i--) f = shown.get(i).findFocus();
        EditorInfo info = new EditorInfo();
        InputConnection input = f == null || !f.onCheckIsTextEditor() ? null : f.onCreateInputConnection(info);
        int action = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (input == null) System.out.println("no focused field: " + line);
        else if ((info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0 && action > EditorInfo.IME_ACTION_NONE) input.performEditorAction(action);
        else for (int key : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) f.getRootView().dispatchKeyEvent(new KeyEvent(key, KeyEvent.KEYCODE_ENTER));
    }

    /** The system's search service: the searchable activity is the one whose manifest meta-data names it so (the search box then shows). */
    @Implements(SearchManager.class)
    public static class SystemSearch extends ShadowSearchManager {
        @Implementation
        @Override
        protected SearchableInfo getSearchableInfo(ComponentName activity) {
            try {
                Application app = RuntimeEnvironment.getApplication();
                return SearchableInfo.getActivityMetaData(app, app.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA), 0);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    private static void fields(View v, List<EditText> into) {
        if (!v.isShown()) return;
        if (v instanceof EditText) into.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) fields(((ViewGroup) v).getChildAt(i), into);
    }

    /** The launcher's tap on one of the app's shortcuts (by its short label): it starts the shortcut's intent in a cleared task. */
    private void shortcut(String label, String line) throws Exception {
        for (ShortcutInfo s : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (!label.contentEquals(s.getShortLabel())) continue;
            startActivity(new Intent(s.getIntent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            return;
        }
        System.out.println("no shortcut: " + line);
    }

    /** A push arrives: the system hands its data (a JSON object) to the push SDK's messaging service as the intent's extras. */
    private void push(String json) throws Exception {
        // The push service sends it (its "send" call keeps it for the inbox), then the device receives it.
        try {
            java.net.HttpURLConnection send = (java.net.HttpURLConnection) new java.net.URL(app.getString(app.getResources()
                    .getIdentifier("xtremepush_server_url", "string", app.getPackageName())) + "/push/api/send").openConnection();
            send.setDoOutput(true);
            send.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            send.getResponseCode();
        } catch (java.io.IOException e) {
            System.out.println("(no push service: " + e + ")");
        }
        Intent push = new Intent().setClassName(app, "ie.nordavex.extremepush.GCMIntenService");
        JSONObject data = new JSONObject(json);
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            push.putExtra(key, data.getString(key));
        }
        service(push).onStartCommand(push, 0, ++startId);
    }

    /** The user taps a posted notification (whose title or text holds the given text): its content intent fires. */
    private void tapNotification(String text, String line) throws Exception {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (!shown(n).contains(text)) continue;
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(posted.getTag(), posted.getId());
            n.contentIntent.send();
            return;
        }
        System.out.println("no notification: " + line);
    }

    /** What a notification shows: its title and text, else the texts of its own (custom) view. */
    private String shown(Notification n) {
        CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE), text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
        if (title != null || text != null || n.contentView == null) return title + " / " + text;
        List<String> texts = new ArrayList<>();
        texts(n.contentView.apply(app, null), texts);
        return String.join(" / ", texts);
    }

    private static void texts(View v, List<String> into) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).length() > 0) into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
    }

    /** Time passes (minutes; all of the app's scheduled work when none given): the job scheduler runs the work then due. */
    private void due(String minutes) throws Exception {
        WorkManagerImpl work = WorkManagerImpl.getInstance(app);
        long until = minutes.isEmpty() ? Long.MAX_VALUE : System.currentTimeMillis() + Long.parseLong(minutes) * 60_000;
        for (WorkSpec spec : CompletableFuture.supplyAsync(() -> work.getWorkDatabase().workSpecDao().getScheduledWork()).get()) {
            if (spec.calculateNextRunTime() > until) continue;
            System.out.println("(due: " + spec.workerClassName + ")");
            work.startWork(spec.id);
        }
    }

    /** A tap goes where the view is drawn: a finger at its middle (whatever lies on top there gets it). */
    private void click(View v, String line) {
        if (v == null) { System.out.println("nothing to tap: " + line); return; }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        finger(at[0] + v.getWidth() / 2f + offset(v.getRootView(), true), at[1] + v.getHeight() / 2f + offset(v.getRootView(), false), false);
    }

    private void shot(String file) throws Exception {
        View root = stack.isEmpty() ? null : stack.peek().get().getWindow().getDecorView();
        if (root == null) return;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows()) {
            if (!w.isShown()) continue;
            canvas.save();
            canvas.translate((root.getWidth() - w.getWidth()) / 2f, (root.getHeight() - w.getHeight()) / 2f);
            w.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
