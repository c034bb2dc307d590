package start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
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
import java.util.Map;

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
    private Application app;
    private Bitmap frame;
    private int startId, toasts;

    @Test
    public void run() throws Exception {
        startServer(System.getProperty("server", "standin.server.StandInServer"));
        RuntimeEnvironment.setQualifiers("w411dp-h731dp-xhdpi");
        app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        prepareBoundServices();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(app, launcher.activityInfo.name);
        startActivity(launch);
        step("start", 3000);
        String file = System.getProperty("actions");
        if (file == null) return;
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] a = line.split(" ", 2);
            String arg = a.length > 1 ? a[1] : "";
            switch (a[0]) {
                case "tap": click(findText(arg), line); break;
                case "tapid": click(findId(arg), line); break;
                case "taplink": tapLink(arg, line); break;
                case "type": {
                    String[] b = arg.split(" ", 2);
                    View v = findId(b[0]);
                    if (v instanceof EditText) ((EditText) v).setText(b.length > 1 ? b[1] : ""); else System.out.println("no field " + b[0]);
                    break;
                }
                case "back": if (!stack.isEmpty()) stack.peek().get().onBackPressed(); break;
                case "wait": break;
                case "shot": shot(arg); break;
                default: System.out.println("unknown action: " + line);
            }
            step(line, a[0].equals("wait") ? Long.parseLong(arg) : 500);
        }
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
        try {
            orient(app.getPackageManager().getActivityInfo(cn, 0).screenOrientation, null);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("not in the manifest: " + cn.getClassName());
        }
        ActivityController<? extends Activity> previous = stack.peek();
        if (previous != null) previous.pause();
        stack.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(cn.getClassName()), intent).setup().windowFocusChanged(true));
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
            if (top && !stack.isEmpty()) stack.peek().restart().resume();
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
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) roots.add(wm.getRootView(name));
        for (ActivityController<? extends Activity> c : stack) if (c != stack.peek()) roots.remove(c.get().getWindow().getDecorView());
        return roots;
    }

    private void print() {
        System.out.println("activity: " + (stack.isEmpty() ? "none" : stack.peek().get().getClass().getName()));
        for (View root : windows()) {
            System.out.println("window " + root.getClass().getSimpleName() + ":");
            print(root);
        }
        if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }

    private void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            System.out.println("  field " + idName(v) + ": '" + e.getText() + "'" + (e.getHint() != null ? " (" + e.getHint() + ")" : ""));
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            boolean button = v instanceof Button || v.isClickable();
            System.out.println("  " + (button ? "button" : "text") + ": " + ((TextView) v).getText());
        } else if (v instanceof AdapterView) {
            System.out.println("  list " + idName(v) + ": " + ((AdapterView<?>) v).getCount() + " items");
        } else if (v.isClickable() && v.getId() != View.NO_ID) {
            System.out.println("  button " + idName(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    private String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + v.getId();
        }
    }

    private View findText(String text) {
        for (View root : windows()) {
            View v = find(root, text, 0);
            if (v != null) return v;
        }
        return null;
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

    /** A finger's tap on the words of a link inside a shown text: the text view's link handling takes it. */
    private void tapLink(String words, String line) {
        for (View root : windows()) {
            TextView v = findLink(root, words);
            if (v == null) continue;
            android.text.Layout l = v.getLayout();
            int at = v.getText().toString().lastIndexOf(words) + words.length() / 2, row = l.getLineForOffset(at);
            float x = v.getTotalPaddingLeft() + (l.getPrimaryHorizontal(at) + l.getPrimaryHorizontal(at + 1)) / 2;
            float y = v.getTotalPaddingTop() + (l.getLineTop(row) + l.getLineBottom(row)) / 2f;
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
            return;
        }
        System.out.println("no link to tap: " + line);
    }

    private static TextView findLink(View v, String words) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && ((TextView) v).getText() instanceof android.text.Spanned
                && ((TextView) v).getText().toString().contains(words)) return (TextView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = findLink(((ViewGroup) v).getChildAt(i), words);
            if (f != null) return f;
        }
        return null;
    }

    /** A tap goes to the view, or to the nearest clickable one that holds it. */
    private static void click(View v, String line) {
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v == null || !v.isClickable()) System.out.println("nothing to tap: " + line); else v.performClick();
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
