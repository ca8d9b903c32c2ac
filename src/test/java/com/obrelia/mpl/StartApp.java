package com.obrelia.mpl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelia.mpl.backend.BackendStandIn;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README, "The start"): runs the app in its host, Robolectric. It starts the backend
 * stand-in on a free loopback port, which points the app at it, lets Robolectric build
 * EssoApplication from the manifest, launches the launcher activity as Android does and follows
 * every activity that the app starts. For each screen it prints the activity's class, title and
 * visible texts (text views, buttons, hints) and writes its picture to target/screens/.
 *
 * Options (system properties): start.activity=CLASS opens that declared activity instead of the
 * launcher, with start.extras="--es KEY TEXT --ez KEY true|false --ei KEY NUMBER" as extras, as
 * Android's activity manager does; start.tap=ID[,ID...] taps the view of that id on the screen
 * that shows it (for example header_right_txt, the tutorial's skip); start.runs=N starts the app N
 * times, each start after the first keeping what the earlier ones stored; start.location=LAT,LNG
 * gives the device that position, with location on and allowed, and start.location=off turns the
 * device's location off.
 *
 * It is the host's part, not a feature of the app: only `mvn -B test -Pstart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class StartApp {

    /** Longer than the splash screen's 3 s, so that a screen that moves on by itself has done so. */
    private static final Duration SETTLE = Duration.ofSeconds(5);
    private static final int MAX_SCREENS = 12;

    private final List<String> taps = new ArrayList<>();
    private int screen;

    @BeforeClass
    public static void startBackend() {
        BackendStandIn backend = BackendStandIn.start();
        System.out.println("Backend stand-in: " + backend.url());
    }

    @Test
    public void start() throws Exception {
        for (String id : System.getProperty("start.tap", "").split(",")) {
            if (!id.trim().isEmpty()) {
                taps.add(id.trim());
            }
        }
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + application.getClass().getName());
        setLocation(application);
        int runs = Integer.parseInt(System.getProperty("start.runs", "1"));
        for (int run = 1; run <= runs; run++) {
            System.out.println("\n=== Start " + run);
            follow(firstIntent(application));
        }
    }

    /** The launcher's intent, as Android builds it, or the intent of start.activity. */
    private static Intent firstIntent(Application application) {
        String activity = System.getProperty("start.activity", "");
        if (activity.isEmpty()) {
            return application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        }
        Intent intent = new Intent().setClassName(application, activity);
        String[] words = System.getProperty("start.extras", "").trim().split("\\s+");
        for (int i = 0; i + 2 < words.length; i += 3) {
            String key = words[i + 1];
            String value = words[i + 2];
            switch (words[i]) {
                case "--ez":
                    intent.putExtra(key, Boolean.parseBoolean(value));
                    break;
                case "--ei":
                    intent.putExtra(key, Integer.parseInt(value));
                    break;
                case "--es":
                    intent.putExtra(key, value);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown extra type " + words[i]);
            }
        }
        return intent;
    }

    /**
     * The device's position of start.location (GPS and network providers, location on and
     * allowed; the screens listening for it are told), or location off.
     */
    private static void setLocation(Context context) {
        String position = System.getProperty("start.location", "");
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if ("off".equals(position)) {
            shadowOf(manager).setLocationEnabled(false);
        } else if (!position.isEmpty()) {
            shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            shadowOf(manager).setLocationEnabled(true);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = new Location(provider);
                location.setLatitude(Double.parseDouble(position.split(",")[0]));
                location.setLongitude(Double.parseDouble(position.split(",")[1]));
                location.setAccuracy(10);
                location.setTime(System.currentTimeMillis());
                shadowOf(manager).setProviderEnabled(provider, true);
                shadowOf(manager).simulateLocation(location);
            }
        }
    }

    /** Opens the screen of the intent, then each screen that the app opens from there. */
    private void follow(Intent intent) throws IOException, InterruptedException {
        while (intent != null && screen < MAX_SCREENS) {
            if (intent.getComponent() == null) {
                // Not a screen of the app: the host's (a permission request, directions, a dial).
                String[] permissions = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                System.out.println("\nHanded to the host: " + intent + (permissions == null ? "" : " " + String.join(", ", permissions)));
                return;
            }
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type;
            try {
                type = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("\n" + name + " is declared but not in the build yet: the start stops here.");
                return;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            Activity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            setLocation(activity);
            // Lets the backend stand-in answer and the screen take the answers on the main thread.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            show(activity);
            List<String> tapped = new ArrayList<>();
            do {
                tap(activity, tapped);
                shadowOf(Looper.getMainLooper()).idleFor(SETTLE);
                intent = shadowOf(activity).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
            } while (intent == null && tapsMore(activity, tapped));
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** Prints the screen's class, title and visible texts and writes its picture. */
    private void show(Activity activity) throws IOException {
        screen++;
        System.out.println("\n--- Screen " + screen + ": " + activity.getClass().getName());
        System.out.println("Title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String text : texts) {
            System.out.println("  " + text);
        }
        File file = new File("target/screens", String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            if (textView.getText().length() > 0) {
                texts.add("[" + kind + "] " + textView.getText());
            }
            if (view instanceof EditText && textView.getHint() != null) {
                texts.add("[hint] " + textView.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Taps the first view of start.tap, not yet tapped on this screen, that this screen or the
     * dialog it shows shows (a screen that stays after a tap is tapped again, e.g. on its dialog).
     */
    private void tap(Activity activity, List<String> tapped) {
        View view = findTap(activity, tapped);
        if (view != null) {
            String id = activity.getResources().getResourceEntryName(view.getId());
            System.out.println("Tap: " + id);
            tapped.add(id);
            view.performClick();
        }
    }

    private boolean tapsMore(Activity activity, List<String> tapped) {
        return !activity.isFinishing() && findTap(activity, tapped) != null;
    }

    private View findTap(Activity activity, List<String> tapped) {
        for (String id : taps) {
            int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
            View view = resId == 0 || tapped.contains(id) ? null : activity.findViewById(resId);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (view == null && resId != 0 && !tapped.contains(id) && dialog != null && dialog.isShowing()) {
                view = dialog.findViewById(resId);
            }
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }
}
