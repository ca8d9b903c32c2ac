package com.obrelia.mpl;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.common.config.BackendUrl;
import com.obrelia.mpl.model.customerdetails.requests.LoginRequest;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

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
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ApiClient;

/**
 * The start (README, "The start"): runs the app in its host, Robolectric. It starts the backend
 * stand-in on a free loopback port, which points the app at it, lets Robolectric build
 * EssoApplication from the manifest, launches the launcher activity as Android does and follows
 * every activity that the app starts. For each screen it prints the activity's class, title and
 * visible texts (text views, buttons, hints) and writes its picture to target/screens/.
 *
 * Options (system properties): start.activity=CLASS opens that declared activity instead of the
 * launcher, with start.extras="--es KEY TEXT --ez KEY true|false --ei KEY NUMBER" as extras, as
 * Android's activity manager does; start.tap=ID[,ID...] taps, in turn, each view of that id, text
 * or content description that a screen shows (for example header_right_txt, the tutorial's skip,
 * or action_more,Help, a row of the More menu; N:ID only in start N);
 * start.type=ID=TEXT[,ID=TEXT...] types the text into
 * the field of that id on the screen that shows it; start.customer=EMAIL:PASSWORD signs that
 * customer up at the backend stand-in first; start.runs=N starts the app N times, each start after
 * the first keeping what the earlier ones stored (with start.activity, only the last start opens
 * it: the earlier ones start from the launcher, for example to sign in); start.signin=EMAIL:PASSWORD
 * signs that customer up at the backend stand-in and in through the app's login call, storing the
 * session as the login screen does, so that the start opens signed in; start.location=LAT,LNG
 * gives the device that position, with location on and allowed, and start.location=off turns the
 * device's location off. A customer that the start makes has verified their e-mail, and with
 * start.paypal=EMAIL has linked a PayPal account of that e-mail outside the app; with
 * start.giftcard=NUMBER[:BALANCE][,...] it has got gift cards of those numbers and balances.
 * start.wait=SECONDS waits that long on a screen that moves on by itself after its polls.
 * start.token=TOKEN hands the app the push token that Firebase gives it,
 * and start.push=KEY=TEXT[,KEY=TEXT...] a push message of that data once the screens have run,
 * printing the notifications that the app posts; start.redirect=URL sends the page that a screen's
 * web view shows (another company's sign-in) on to that address, as the page does once the user
 * has signed in there. The device has an Android id and the apps that handle what the app hands
 * on (browser, mail, dialler, maps, store, settings); an intent that none handles throws.
 *
 * It is the host's part, not a feature of the app: only `mvn -B test -Pstart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class StartApp {

    /** Longer than the splash screen's 3 s, so that a screen that moves on by itself has done so. */
    private static final Duration SETTLE = Duration.ofSeconds(5);
    private static final int MAX_SCREENS = 40;
    /** start.wait: the seconds to wait on a screen for it to move on by itself (after its polls). */
    private static final int WAIT = Integer.getInteger("start.wait", 0);

    private final List<String> taps = new ArrayList<>();
    /** The taps that moved the app on, each with the kind of screen it left ("CLASS TAP"). */
    private final Set<String> movedOn = new HashSet<>();
    private int screen;
    /** The start under way (1 ... start.runs). */
    private int run;

    @BeforeClass
    public static void startBackend() {
        BackendStandIn backend = BackendStandIn.start();
        System.out.println("Backend stand-in: " + backend.url());
        backend.printRequests();
        String[] signIn = System.getProperty("start.signin", "").split(":", 2);
        if (signIn.length == 2) {
            userId = backend.addCustomer(signIn[0], signIn[1], "Ann", "Lee");
            madeOutside(backend, userId);
            login = new LoginRequest();
            login.setEmail(UiUtils.encodeValue(signIn[0]));
            login.setPassword(signIn[1]);
        }
        String[] customer = System.getProperty("start.customer", "").split(":", 2);
        if (customer.length == 2) {
            // The password goes to the backend in the encoded form that the app sends; it keeps e-mails decoded.
            madeOutside(backend, backend.addCustomer(customer[0], UiUtils.encodeValue(customer[1]), "Ann", "Lee"));
        }
    }

    /**
     * What a customer the start makes has done outside the app: followed the link of the
     * verification e-mail and, with start.paypal=EMAIL, linked a PayPal account of that e-mail;
     * with start.giftcard=NUMBER[:BALANCE][,...], got gift cards of those numbers and balances.
     */
    private static void madeOutside(BackendStandIn backend, String customerId) {
        backend.verifyEmail(customerId);
        String payPal = System.getProperty("start.paypal", "");
        if (!payPal.isEmpty()) {
            backend.addPayPal(customerId, payPal);
        }
        for (String giftCard : System.getProperty("start.giftcard", "").split(",")) {
            String[] numberBalance = giftCard.trim().split(":", 2);
            if (!numberBalance[0].isEmpty()) {
                backend.addGiftCard(customerId, numberBalance[0], numberBalance.length == 2 ? numberBalance[1] : "0.00");
            }
        }
    }

    private static String userId;
    private static LoginRequest login;

    /** Signs in through the app's login call and stores the session as the login screen does. */
    private static void signIn(Application application) throws IOException {
        ClientSDK.configureNetworkLayer(AppUtil.getNetWorkConfig()); // the network settings the launcher makes
        String token = ApiClient.getService("").login(login, RequestParams.getHeaders()).execute().body().getResponseData().getSessionToken();
        PreferenceStore.getInstance(application).putString("USER_ID", userId);
        PreferenceStore.getInstance(application).putString("LOGGED_IN_USER_AUTH_TOKEN", token);
        System.out.println("Signed in: " + userId);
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
        installProviders(application);
        installHostApps(application);
        // A device has its Android id; Robolectric's has none until it is set.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "4f2a9c01d3b5e687");
        if (login != null) {
            signIn(application);
        }
        setLocation(application);
        deliverToken(application);
        int runs = Integer.parseInt(System.getProperty("start.runs", "1"));
        for (run = 1; run <= runs; run++) {
            System.out.println("\n=== Start " + run);
            movedOn.clear();
            follow(firstIntent(application, run == runs));
        }
        deliverMessage(application);
    }

    /**
     * Creates the content providers that the manifest declares, as Android does when it starts the
     * app's process (Robolectric creates none): the Facebook SDK's init provider, which initialises
     * the SDK, and the receipts' file provider.
     */
    private static void installProviders(Application application) throws Exception {
        ProviderInfo[] providers = application.getPackageManager().getPackageInfo(application.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /**
     * The other apps of the device, as its package manager knows them: a browser, a mail app, a
     * dialler, maps, the store, the settings, the share chooser and the permission screen. An
     * intent that neither they nor the app handle throws ActivityNotFoundException, as Android
     * does (for example one for an app that the device lacks, such as Gmail).
     */
    private static void installHostApps(Application application) {
        ShadowPackageManager packages = shadowOf(application.getPackageManager());
        String[][] apps = {
                // package, action, the schemes of its data
                {"com.android.browser", Intent.ACTION_VIEW, "http", "https"},
                {"com.android.email", Intent.ACTION_VIEW, "mailto"},
                {"com.android.dialer", Intent.ACTION_DIAL, "tel"},
                {"com.google.android.apps.maps", Intent.ACTION_VIEW, "geo", "google.navigation"},
                {"com.android.vending", Intent.ACTION_VIEW, "market"},
                {"com.android.settings", Settings.ACTION_LOCATION_SOURCE_SETTINGS},
                {"com.android.settings", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package"},
                {"android", Intent.ACTION_CHOOSER},
                {application.getPackageManager().getPermissionControllerPackageName(), PackageManager.ACTION_REQUEST_PERMISSIONS},
        };
        for (String[] app : apps) {
            ComponentName component = new ComponentName(app[0], app[1]);
            IntentFilter filter = new IntentFilter(app[1]);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            for (int i = 2; i < app.length; i++) {
                filter.addDataScheme(app[i]);
            }
            packages.addActivityIfNotPresent(component);
            packages.addIntentFilterForActivity(component, filter);
        }
        shadowOf(application).checkActivities(true);
    }

    /**
     * The app's messaging service, as Firebase finds and starts it: the service that the manifest
     * declares for com.google.firebase.MESSAGING_EVENT.
     */
    private static FirebaseMessagingService messagingService(Application application) throws ClassNotFoundException {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.getPackageName());
        String name = application.getPackageManager().resolveService(event, 0).serviceInfo.name;
        return Robolectric.buildService(Class.forName(name).asSubclass(FirebaseMessagingService.class), event).create().get();
    }

    /** start.token=TOKEN: the push token that Firebase hands the app when it first starts on a device. */
    private static void deliverToken(Application application) throws ClassNotFoundException {
        String token = System.getProperty("start.token", "");
        if (!token.isEmpty()) {
            System.out.println("Push token: " + token);
            messagingService(application).onNewToken(token);
        }
    }

    /**
     * start.push=KEY=TEXT[,KEY=TEXT...]: a push message of that data, which Firebase hands the
     * app's messaging service once the screens have run; then the notifications that the app has
     * posted (title, text and the screen that tapping one opens).
     */
    private static void deliverMessage(Application application) throws ClassNotFoundException {
        String push = System.getProperty("start.push", "");
        if (push.isEmpty()) {
            return;
        }
        RemoteMessage.Builder message = new RemoteMessage.Builder(application.getPackageName() + "@fcm.googleapis.com");
        for (String entry : push.split(",")) {
            String[] field = entry.split("=", 2);
            message.addData(field[0].trim(), field.length == 2 ? field[1] : "");
        }
        System.out.println("\nPush message: " + push);
        messagingService(application).onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            Intent opens = notification.contentIntent == null ? null : shadowOf(notification.contentIntent).getSavedIntent();
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + (opens == null ? "" : " / opens " + opens.getComponent().getClassName()));
        }
    }

    /** The launcher's intent, as Android builds it, or in the last start the intent of start.activity. */
    private static Intent firstIntent(Application application, boolean last) {
        String activity = System.getProperty("start.activity", "");
        if (activity.isEmpty() || !last) {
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
                // Not a screen of the app: Android hands it to another app (mail, dialler, store, share)
                // or to the host (a permission request, directions).
                Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                String[] permissions = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                System.out.println("\nHanded to the host: " + intent + (intent.getData() == null ? "" : " " + intent.getDataString()) + " " + intent.getExtras()
                        + (shared != null ? " sharing " + shared.getExtras() : "")
                        + (permissions == null ? "" : " " + String.join(", ", permissions)));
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
            // The top screen's window has the focus, as on Android.
            controller.windowFocusChanged(true);
            Activity activity = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            setLocation(activity);
            // Lets the screen's posted work (a fetch it starts after a delay) and the backend
            // stand-in's answers arrive, as time passes on a device.
            settle();
            show(activity);
            type(activity);
            redirect(activity);
            tap(activity);
            shadowOf(Looper.getMainLooper()).idleFor(SETTLE);
            // A screen that moves on by itself after its polls is waited on, as a user does.
            for (int second = 0; second < WAIT && !activity.isFinishing() && shadowOf(activity).peekNextStartedActivity() == null
                    && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; second++) {
                settle();
            }
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (activity.isFinishing()) {
                if (intent == null) {
                    System.out.println("\n" + name + " closed");
                }
                controller.pause().stop().destroy();
            }
        }
    }

    /** Lets the screen's posted work and the backend stand-in's answers arrive: 1 s of both clocks. */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (shownBy(dialog, activity)) {
            texts.add("[dialog]");
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        if (popup(activity) != null) {
            texts.add("[popup]");
            collectTexts(popup(activity), texts);
        }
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

    /** Whether the dialog shows on this screen (its context wraps the screen). */
    private static boolean shownBy(Dialog dialog, Activity activity) {
        return dialog != null && dialog.isShowing() && wraps(dialog.getContext(), activity);
    }

    private static boolean wraps(Context context, Activity activity) {
        while (context instanceof ContextWrapper && context != activity) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == activity;
    }

    /** The content of the popup window (a drop-down list of suggestions) that shows on this screen, or null. */
    private static View popup(Activity activity) {
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() && wraps(popup.getContentView().getContext(), activity) ? popup.getContentView() : null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String kind = view instanceof EditText ? "field" : view.isClickable() ? "button" : "text";
            if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
                kind += ", ticked";
            }
            if (textView.getText().length() > 0) {
                texts.add("[" + kind + "] " + textView.getText());
            }
            if (view instanceof EditText && textView.getHint() != null) {
                texts.add("[hint] " + textView.getHint());
            }
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            // Robolectric's WebView draws no page: the page is named, and one of the backend
            // stand-in is read as a browser shows it (the start reads no outside page)
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            texts.add("[web page] " + url + (url.startsWith(System.getProperty(BackendUrl.PROPERTY)) ? " " + pageText(url) : ""));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** The text of the page at that address, its tags dropped. */
    private static String pageText(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        } catch (IOException e) {
            return "(not loaded: " + e + ")";
        }
    }

    /**
     * Types the texts of start.type into the fields of those ids that this screen shows; a
     * drop-down (of suggestions) that typing opens is shown.
     */
    private void type(Activity activity) throws IOException {
        for (String entry : System.getProperty("start.type", "").split(",")) {
            String[] field = entry.split("=", 2);
            int resId = activity.getResources().getIdentifier(field[0].trim(), "id", activity.getPackageName());
            View view = resId == 0 ? null : activity.findViewById(resId);
            if (field.length == 2 && view instanceof EditText && view.isShown()) {
                System.out.println("Type: " + field[0].trim());
                // The user touches the field, which focuses it, then types.
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
                ((EditText) view).setText(field[1]);
                settle();
                if (popup(activity) != null) {
                    show(activity);
                }
            }
        }
    }

    /**
     * start.redirect=URL: the address to which the page in the screen's web view (another
     * company's sign-in service, which can't be had) sends the browser once the user has signed in
     * there. The web view asks its client first, as Android's does, and loads the address unless
     * the client takes it.
     */
    private static void redirect(Activity activity) {
        String url = System.getProperty("start.redirect", "");
        WebView page = url.isEmpty() ? null : webView(activity.getWindow().getDecorView());
        if (page == null || shadowOf(page).getWebViewClient() == null) {
            return;
        }
        System.out.println("Redirect: " + url);
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(StartApp.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (self, method, args) -> {
                    switch (method.getName()) {
                        case "getUrl":
                            return Uri.parse(url);
                        case "getMethod":
                            return "GET";
                        case "getRequestHeaders":
                            return Map.of();
                        default:
                            // a redirect of the main frame, without a gesture of the user
                            return method.getReturnType() == boolean.class ? !method.getName().equals("hasGesture") : null;
                    }
                });
        if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request)) {
            page.loadUrl(url);
        }
        settle();
    }

    private static WebView webView(View view) {
        if (view instanceof WebView && view.isShown()) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps, in turn, each view of start.tap that this screen (or its dialog or drop-down) shows,
     * named by its id or by its text or content description; a list row is tapped as its list
     * does. The screen is shown again after each tap, until it has started another or closed. A
     * tap that moved the app on from a screen is not made again on that kind of screen in this
     * start, so that a flow can come back to it (to the shell after paying) and go on.
     */
    private void tap(Activity activity) throws IOException {
        for (String entry : taps) {
            // "N:ID" taps only in start N.
            String[] scoped = entry.split(":", 2);
            boolean inRun = scoped.length == 2 && scoped[0].matches("\\d+");
            if (inRun && Integer.parseInt(scoped[0]) != run) {
                continue;
            }
            String id = inRun ? scoped[1] : entry;
            String kind = activity.getClass().getName() + " " + id;
            if (movedOn.contains(kind)) {
                continue;
            }
            int resId = activity.getResources().getIdentifier(id, "id", activity.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = popup(activity) == null ? null : find(popup(activity), id, resId);
            if (view == null && shownBy(dialog, activity)) {
                view = find(dialog.getWindow().getDecorView(), id, resId);
            }
            if (view == null) {
                view = find(activity.getWindow().getDecorView(), id, resId);
            }
            if (view != null && click(view, id)) {
                System.out.println("Tap: " + id);
                settle();
                if (activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null
                        || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                    movedOn.add(kind);
                    return;
                }
                show(activity);
            }
        }
    }

    private static View find(View view, String name, int resId) {
        if (!view.isShown()) {
            return null;
        }
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (resId != 0 && view.getId() == resId || text != null && name.contentEquals(text)
                || view.getContentDescription() != null && name.contentEquals(view.getContentDescription())
                || view instanceof NumberPicker && rowOf((NumberPicker) view, name) >= 0) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), name, resId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view as a user does: its row of a list, or itself or the nearest parent that takes taps. */
    private static boolean click(View view, String name) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                if (list instanceof Gallery) {
                    // A finger's tap on a gallery's row brings it to the middle, selected.
                    list.setSelection(position);
                }
                return list.performItemClick(row, position, list.getItemIdAtPosition(position)) || list instanceof Gallery;
            }
        }
        if (view instanceof NumberPicker) {
            return turn((NumberPicker) view, name);
        }
        View clickable = view;
        while (!clickable.isClickable() && clickable.getParent() instanceof View) {
            clickable = (View) clickable.getParent();
        }
        // A check box or switch takes the tap even without a click listener.
        return clickable.performClick() || clickable instanceof CompoundButton;
    }

    /** The row of the wheel that shows that text, or -1. */
    private static int rowOf(NumberPicker wheel, String text) {
        String[] rows = wheel.getDisplayedValues();
        return rows == null ? -1 : Arrays.asList(rows).indexOf(text);
    }

    /**
     * Turns the wheel to the row that shows that text as a finger drags it: down on the wheel,
     * then slowly (no fling) up or down by a row at a time until that row is in the middle.
     */
    private static boolean turn(NumberPicker wheel, String text) {
        int target = rowOf(wheel, text);
        if (target == wheel.getValue()) {
            return true;
        }
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // The wheel shows three rows; the first move takes the finger past the touch slop.
        float row = wheel.getHeight() / 3f;
        long time = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        float step = target > wheel.getValue() ? -row : row;
        for (int moves = 0; moves < 100 && (moves < 2 || wheel.getValue() != target); moves++) {
            y += moves == 0 ? Math.signum(step) * ViewConfiguration.get(wheel.getContext()).getScaledTouchSlop() * 2 : step;
            time += 1000;
            wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        time += 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        return wheel.getValue() == target;
    }
}
