package com.obrelia.mpl.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrelia.mpl.BuildConfig;
import com.obrelia.mpl.R;
import com.obrelia.mpl.common.ContextUtils;
import com.obrelia.mpl.common.SharedPreferenceManager;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.model.customerdetails.Cards;
import com.obrelia.mpl.model.customerdetails.CommonResponse;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;

import okhttp3.ResponseBody;
import okio.BufferedSource;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClient;

/**
 * Shared UI helpers of the screens: the progress indicator, alerts and toasts, error handling of
 * calls, keyboard, tap feedback, status bar and window, input rules and field errors, formatting,
 * and the checks of the market, device and brand variant that the build is made for.
 */
public final class UiUtils {

    private static final String TAG = "UiUtils";

    private UiUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // Progress indicator: one at a time, shown over the screen that asked for it.
    // ---------------------------------------------------------------------------------------

    private static Dialog progressDialog;

    /**
     * The call the indicator was opened for: cancelling a cancelable indicator cancels it, so its
     * callbacks see call.isCanceled().
     */
    private static Call<?> progressCall;

    public static void showProgress(Context context) {
        openProgress(context, null, null, false, null);
    }

    /**
     * Shows the indicator for a call. When cancelable, the back key closes it and cancels the call.
     */
    public static void showProgress(Context context, Call<?> call, boolean cancelable) {
        openProgress(context, null, null, cancelable, call);
    }

    /**
     * Shows the indicator with a message (and a title when given), for waits that are not calls.
     */
    public static void showProgress(Context context, String message, String title, boolean cancelable) {
        openProgress(context, message, title, cancelable, null);
    }

    private static void openProgress(Context context, String message, String title, boolean cancelable, Call<?> call) {
        hideProgress();
        if (context == null || (context instanceof Activity && !isActivityAlive((Activity) context))) {
            return;
        }
        Dialog dialog = new Dialog(context);
        if (TextUtils.isEmpty(title)) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(title);
        }
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dpToPx(context, 16);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context));
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(padding, 0, 0, 0);
            content.addView(text);
        } else if (dialog.getWindow() != null) {
            // A bare spinner floats over the dimmed screen.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(d -> {
            if (progressCall != null) {
                progressCall.cancel();
            }
            progressDialog = null;
            progressCall = null;
        });
        progressDialog = dialog;
        progressCall = call;
        dialog.show();
    }

    /**
     * Closes the indicator if one is up. Callbacks may call this off the main thread; the dialog
     * is then closed on it.
     */
    public static void hideProgress() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(UiUtils::hideProgress);
            return;
        }
        Dialog dialog = progressDialog;
        progressDialog = null;
        progressCall = null;
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        // A destroyed screen has already taken its window down; dismissing would throw.
        if (!(owner instanceof Activity) || !((Activity) owner).isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * Forgets the call of the indicator once it has answered, so closing the indicator later
     * cancels nothing.
     */
    public static void resetLoadingState() {
        progressCall = null;
    }

    // ---------------------------------------------------------------------------------------
    // Alerts and toasts
    // ---------------------------------------------------------------------------------------

    public static void showMessage(Context context, String message) {
        alert(context, message, null, null, null, null, false);
    }

    public static void showMessage(Context context, String message, boolean cancelable) {
        alert(context, message, null, null, null, null, cancelable);
    }

    public static void showMessage(Context context, String message, String title) {
        alert(context, message, title, null, null, null, false);
    }

    public static void showMessage(Context context, String message, String title, DialogInterface.OnClickListener onOk) {
        alert(context, message, title, null, onOk, null, false);
    }

    /**
     * With 2 buttons a Cancel button is added; both buttons call the listener, which tells them
     * apart by DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    public static void showMessage(Context context, String message, String title, DialogInterface.OnClickListener listener, int buttons) {
        alert(context, message, title, null, listener, buttons > 1 ? context.getString(R.string.global_cancel_btn_txt) : null, false);
    }

    public static void showMessage(Context context, String message, String title, String okLabel) {
        alert(context, message, title, okLabel, null, null, false);
    }

    /**
     * OK runs the listener; Cancel only closes the dialog.
     */
    public static void showConfirmDialog(Context context, String message, String title, DialogInterface.OnClickListener onOk) {
        confirm(context, message, title, null, null, onOk);
    }

    public static void showConfirmDialog(Context context, String message, String title, String okLabel, String cancelLabel) {
        confirm(context, message, title, okLabel, cancelLabel, null);
    }

    private static void confirm(Context context, String message, String title, String okLabel, String cancelLabel,
                                DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = builder(context, message, title);
        if (builder == null) {
            return;
        }
        builder.setPositiveButton(okLabel != null ? okLabel : context.getString(R.string.global_ok_btn_txt),
                onOk != null ? onOk : (dialog, which) -> dialog.dismiss());
        builder.setNegativeButton(cancelLabel != null ? cancelLabel : context.getString(R.string.global_cancel_btn_txt),
                (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private static void alert(Context context, String message, String title, String okLabel,
                              DialogInterface.OnClickListener listener, String cancelLabel, boolean cancelable) {
        AlertDialog.Builder builder = builder(context, message, title);
        if (builder == null) {
            return;
        }
        builder.setCancelable(cancelable);
        builder.setPositiveButton(okLabel != null ? okLabel : context.getString(R.string.global_ok_btn_txt),
                listener != null ? listener : (dialog, which) -> dialog.dismiss());
        if (cancelLabel != null) {
            builder.setNegativeButton(cancelLabel, listener);
        }
        builder.show();
    }

    /**
     * Null when the screen is gone: an answer that arrives after it closed shows nothing.
     */
    private static AlertDialog.Builder builder(Context context, String message, String title) {
        if (context == null || (context instanceof Activity && !isActivityAlive((Activity) context))) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alertDialogTheme);
        builder.setMessage(message);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder;
    }

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Failed calls and error answers
    // ---------------------------------------------------------------------------------------

    /**
     * A call that failed: the failure is logged under the screen name, and the user is told that
     * the network is down, or that something went wrong when it is up.
     */
    public static void reportError(Context context, String message, String screen) {
        Log.e(screen, "Call failed: " + message);
        if (context != null) {
            showMessage(context, context.getString(isNetworkAvailable(context)
                    ? R.string.network_error_prompt1 : R.string.network_error_prompt2));
        }
    }

    public static void handleErrorResponse(Context context, Response<?> response) {
        handleErrorResponse(context, response, null);
    }

    /**
     * An error answer: shows the message of its body ({"message": ...}), or the generic error when
     * the body has none. The body stays readable for the caller.
     */
    public static void handleErrorResponse(Context context, Response<?> response, String title) {
        String message = errorField(response, "message");
        if (context != null) {
            showMessage(context, TextUtils.isEmpty(message) ? context.getString(R.string.network_error_prompt1) : message, title);
        }
    }

    /**
     * An error answer already read by the caller: its message, or the generic error without one.
     */
    public static void handleErrorResponse(Context context, String message, String statusCode) {
        Log.d(TAG, "Error answer " + statusCode + ": " + message);
        if (context != null) {
            showMessage(context, TextUtils.isEmpty(message) ? context.getString(R.string.network_error_prompt1) : message);
        }
    }

    /**
     * The statusCode of an error answer's body (such as "2000"), else the HTTP status code. The
     * body stays readable for the caller.
     */
    public static String getErrorCode(Response<?> response) {
        String code = errorField(response, "statusCode");
        return TextUtils.isEmpty(code) ? String.valueOf(response.code()) : code;
    }

    private static String errorField(Response<?> response, String field) {
        ResponseBody body = response != null ? response.errorBody() : null;
        if (body == null) {
            return null;
        }
        try {
            BufferedSource source = body.source();
            source.request(Long.MAX_VALUE);
            // peek reads a copy, so errorBody().string() still works afterwards.
            JsonElement json = JsonParser.parseString(source.peek().readUtf8());
            if (json.isJsonObject()) {
                JsonElement value = ((JsonObject) json).get(field);
                return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
            }
        } catch (Exception e) {
            Log.d(TAG, "Error body not read: " + e.getMessage());
        }
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    // ---------------------------------------------------------------------------------------
    // Keyboard and tap feedback
    // ---------------------------------------------------------------------------------------

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    /**
     * Hides the keyboard of the window that holds the view.
     */
    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (input != null) {
            input.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * After the fingerprint prompt is left for the password, brings the keyboard up on the focused
     * field.
     */
    public static void switchToPasswordLogin(Activity activity) {
        View focus = activity != null ? activity.getCurrentFocus() : null;
        if (focus != null) {
            InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (input != null) {
                input.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Press feedback on a tapped control: it shrinks a little and springs back.
     */
    public static void animatePress(View view) {
        if (view == null) {
            return;
        }
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(80));
    }

    /**
     * Takes a tapped control out of use for a second, dimmed, so a second tap does not start its
     * flow twice.
     */
    public static void disableView(View view) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        view.setAlpha(0.5f);
        view.postDelayed(() -> {
            view.setEnabled(true);
            view.setAlpha(1f);
        }, 1000);
    }

    // ---------------------------------------------------------------------------------------
    // Status bar, window and screen state
    // ---------------------------------------------------------------------------------------

    public static void setStatusBarColor(Activity activity, int colorRes) {
        if (activity != null) {
            paintStatusBar(activity, ContextCompat.getColor(activity, colorRes));
        }
    }

    /**
     * Back to the status bar colour of the screen's theme.
     */
    public static void resetStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.statusBarColor, value, true)) {
            paintStatusBar(activity, value.data);
        }
    }

    private static void paintStatusBar(Activity activity, int color) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Screens with card, account and PIN data keep them out of screenshots and the recent-apps
     * preview.
     */
    public static void applyWindowSettings(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * True while the screen can still show things: it exists and is neither finishing nor gone.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    // ---------------------------------------------------------------------------------------
    // Input rules, filters and field errors
    // ---------------------------------------------------------------------------------------

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Letters, with spaces, hyphens, apostrophes and dots between them.
     */
    public static boolean isValidName(String name) {
        return name != null && name.trim().matches("\\p{L}[\\p{L} '.\\-]*");
    }

    public static boolean hasUpperCase(String password) {
        return !password.equals(password.toLowerCase(Locale.ROOT));
    }

    public static boolean hasLowerCase(String password) {
        return !password.equals(password.toUpperCase(Locale.ROOT));
    }

    public static boolean hasDigit(String password) {
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A character that is neither a letter, a digit nor a space, such as "#" or "!".
     */
    public static boolean hasSpecialChar(String password) {
        for (char c : password.toCharArray()) {
            if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * At least 8 characters.
     */
    public static boolean hasMinLength(String password) {
        return password != null && password.length() >= 8;
    }

    /**
     * False when one character comes three times in a row, such as "aaa".
     */
    public static boolean hasNoConsecutiveRepeats(String password) {
        for (int i = 2; i < password.length(); i++) {
            if (password.charAt(i) == password.charAt(i - 1) && password.charAt(i) == password.charAt(i - 2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * False when three letters or digits run in order, up or down, such as "abc", "123" or "CBA".
     */
    public static boolean hasNoSequence(String text) {
        String s = text.toLowerCase(Locale.ROOT);
        for (int i = 2; i < s.length(); i++) {
            char a = s.charAt(i - 2);
            char b = s.charAt(i - 1);
            char c = s.charAt(i);
            boolean sameKind = Character.isLetterOrDigit(a) && Character.isDigit(a) == Character.isDigit(b)
                    && Character.isDigit(b) == Character.isDigit(c);
            if (sameKind && ((b - a == 1 && c - b == 1) || (a - b == 1 && b - c == 1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A password of every rule: length, both cases, a digit, a special character, no character
     * three times in a row and no run of three in order.
     */
    public static boolean isValidPassword(String password) {
        return hasMinLength(password) && hasUpperCase(password) && hasLowerCase(password) && hasDigit(password)
                && hasSpecialChar(password) && hasNoConsecutiveRepeats(password) && hasNoSequence(password);
    }

    /**
     * Text that a field accepts: letters, digits, spaces and punctuation, but no emoji or other
     * pictographs and no control characters.
     */
    public static boolean isValidInput(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!isAllowedChar(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAllowedChar(char c) {
        if (Character.isWhitespace(c)) {
            return true;
        }
        switch (Character.getType(c)) {
            case Character.SURROGATE:
            case Character.OTHER_SYMBOL:
            case Character.PRIVATE_USE:
            case Character.UNASSIGNED:
            case Character.CONTROL:
            case Character.FORMAT:
                return false;
            default:
                return true;
        }
    }

    /**
     * Drops what isValidInput rejects as it is typed or pasted.
     */
    public static final InputFilter TEXT_INPUT_FILTER = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!isAllowedChar(c)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.append(c);
            }
        }
        return kept;
    };

    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    /**
     * Marks the field red and shows the message under it.
     */
    public static void showFieldError(Context context, View field, TextView errorText, String message) {
        errorText.setText(message);
        showFieldError(context, field, errorText);
    }

    /**
     * Marks the field red and shows its error text as it stands.
     */
    public static void showFieldError(Context context, View field, TextView errorText) {
        errorText.setVisibility(View.VISIBLE);
        field.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_redborder));
    }

    public static void clearFieldError(Context context, View field, TextView errorText) {
        errorText.setVisibility(View.GONE);
        field.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_background));
    }

    /**
     * Marks every PIN box red and shows the message under them.
     */
    public static void showPinFieldError(Context context, List<TextView> boxes, TextView errorText, String message) {
        for (TextView box : boxes) {
            box.setBackground(ContextCompat.getDrawable(context, R.drawable.edittext_redborder));
        }
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    // ---------------------------------------------------------------------------------------
    // Formatting and encoding
    // ---------------------------------------------------------------------------------------

    private static final int HEADER_MAX_LENGTH = 20;

    /**
     * Header texts longer than 20 characters are cut to 17 and end in "...".
     */
    public static String formatSiteName(String text) {
        if (text == null) {
            return "";
        }
        return text.length() > HEADER_MAX_LENGTH ? text.substring(0, HEADER_MAX_LENGTH - 3) + "..." : text;
    }

    /**
     * An amount as text in a DecimalFormat pattern, such as "32.5" and "####0.00" giving "32.50". A
     * decimal comma is read too. Text that is no number comes back as it is.
     */
    public static String formatAmount(String value, String pattern) {
        try {
            return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.getDefault()))
                    .format(Double.parseDouble(normalizeAmount(value)));
        } catch (NumberFormatException | NullPointerException e) {
            return value;
        }
    }

    /**
     * A decimal comma becomes a point, so "2,50" can be parsed.
     */
    public static String normalizeAmount(String value) {
        return value.replace(',', '.');
    }

    /**
     * Keeps the number of an amount with its currency: "£12.50" gives "12.50".
     */
    public static String removeCurrencySymbol(String amount) {
        return amount.replaceAll("[^0-9.\\-]", "");
    }

    /**
     * A UTC time written in one pattern, rewritten in another in the device's time zone. Text that
     * does not match comes back as it is.
     */
    public static String convertDate(String fromPattern, String toPattern, String date) {
        try {
            SimpleDateFormat in = new SimpleDateFormat(fromPattern, Locale.getDefault());
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat out = new SimpleDateFormat(toPattern, Locale.getDefault());
            out.setTimeZone(TimeZone.getDefault());
            return out.format(in.parse(date));
        } catch (ParseException | IllegalArgumentException | NullPointerException e) {
            return date;
        }
    }

    /**
     * A travel time in words, shortened: "1 hour 5 mins" gives "1 h 5 min".
     */
    public static String formatDuration(String duration) {
        return duration.replaceAll("\\bhours?\\b", "h").replaceAll("\\bmins?\\b", "min");
    }

    /**
     * A locale as the web pages take it: "en_GB" gives "en-GB".
     */
    public static String formatLocale(String locale) {
        return locale.replace('_', '-');
    }

    /**
     * Shows only the first letter of the mailbox: "john@example.com" gives "j***@example.com".
     */
    public static String maskEmail(String email) {
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }

    /**
     * An email as typed, trimmed and in lower case, so the same address always matches.
     */
    public static String normalizeEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Credentials (email, password) go to the server Base64-encoded (UTF-8, no line breaks).
     */
    public static String encodeValue(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Encrypts a card number with the server's RSA public key (Base64 X.509), giving Base64.
     */
    public static String encrypt(String publicKey, String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "Encryption failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * The GS1 (EAN) check digit of a number: digits from the right weigh 3, 1, 3 ..., and the
     * digit brings the sum to a multiple of ten. "995123456789" gives '5'.
     */
    public static char loyaltyCheckDigit(String digits) {
        int sum = 0;
        for (int i = digits.length() - 1, weight = 3; i >= 0; i--, weight = 4 - weight) {
            sum += (digits.charAt(i) - '0') * weight;
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }

    /**
     * The Luhn check digit of a card number: from the right every other digit is doubled, starting
     * with the last one. "7992739871" gives '3'.
     */
    public static char binCheckDigit(String digits) {
        int sum = 0;
        boolean doubled = true;
        for (int i = digits.length() - 1; i >= 0; i--, doubled = !doubled) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return (char) ('0' + (10 - sum % 10) % 10);
    }

    /**
     * Where a part starts inside a text, for a span over it; -1 when it is not there.
     */
    public static int getStartIndex(String text, String part) {
        return text.indexOf(part);
    }

    /**
     * Where a part ends inside a text, for a span over it; -1 when it is not there.
     */
    public static int getEndIndex(String text, String part) {
        int start = text.indexOf(part);
        return start < 0 ? -1 : start + part.length();
    }

    /**
     * A filter category as analytics takes it: "Premium Diesel" gives "premium_diesel".
     */
    public static String toAnalyticsValue(String category) {
        return category == null ? "" : category.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void setTopMargin(View view, int dp) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin = dpToPx(view.getContext(), dp);
            view.requestLayout();
        }
    }

    /**
     * A map marker drawn from a view, at the size the view wants.
     */
    public static BitmapDescriptor createMarkerIcon(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * The station search radius of the configuration (framework.fuelFinderRadius), or the given
     * one when none is set.
     */
    public static int getSearchRadius(int defaultRadius) {
        return ConfigManager.getInteger("framework", "fuelFinderRadius", defaultRadius);
    }

    public static String getDeviceIdentifier(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The time of the request, which makes each attestation nonce different.
     */
    public static String getNonceSuffix() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static long loadStart;

    /**
     * Starts the clock of the app's load time, read by getLoadTime.
     */
    public static void startLoadTimer() {
        loadStart = System.currentTimeMillis();
    }

    public static long getLoadTime() {
        return System.currentTimeMillis() - loadStart;
    }

    // ---------------------------------------------------------------------------------------
    // Payment cards, loyalty and other flows the screens share
    // ---------------------------------------------------------------------------------------

    private static final String DEFAULT_PAYMENT_TYPE = "default_payment_type";

    /**
     * Stores the payment type the user chose as default: "CREDIT", "PREPAID", "p" (PayPal), or a
     * wallet, "G_PAY" or "S_PAY".
     */
    public static void setDefaultPaymentType(String type) {
        Context context = ContextUtils.getApplicationContext();
        if (context != null) {
            SharedPreferenceManager.setStringValue(context, DEFAULT_PAYMENT_TYPE, type);
        }
    }

    public static String getDefaultPaymentType() {
        Context context = ContextUtils.getApplicationContext();
        return context == null ? "" : SharedPreferenceManager.getStringValue(context, DEFAULT_PAYMENT_TYPE, "");
    }

    public static boolean isSamsungPayDefault() {
        return "S_PAY".equals(getDefaultPaymentType());
    }

    public static boolean isGooglePayDefault() {
        return "G_PAY".equals(getDefaultPaymentType());
    }

    /**
     * Loads the signed-in user's payment cards; the answer goes to the callback.
     */
    public static void fetchCardDetails(Context context, Callback<CommonResponse> callback) {
        PreferenceStore prefs = PreferenceStore.getInstance(context);
        ApiClient.getService(AppConstants.formatAuthToken(prefs.getString("LOGGED_IN_USER_AUTH_TOKEN")))
                .getCustomerCards(RequestParams.buildCustomerRequest(prefs.getString("USER_ID"))).enqueue(callback);
    }

    /**
     * Tells the user which card pays when none is marked default; OK makes its type the default.
     * The label names the card (empty: the card's own type).
     */
    public static void showDefaultCard(Context context, Cards card, String cardId, String label) {
        String name = !TextUtils.isEmpty(label) ? label : card.getCardType();
        Log.d(TAG, "Default card " + cardId);
        showMessage(context, context.getString(R.string.uiutils_default_card, name), null,
                (dialog, which) -> setDefaultPaymentType(card.getAccountType()));
    }

    /**
     * A loyalty card that is linked but not verified: asks whether to verify now. Continue opens
     * the loyalty login (request 124) with the given origin flags; Verify later closes the prompt.
     */
    public static void openLoyaltyVerification(Activity activity, boolean fromOffersScreen, boolean fromDashboard,
                                               boolean verifyNowButton, boolean fromAccountScreen, boolean firstCard,
                                               boolean fromTransactionComplete, boolean fuelPaymentSummary) {
        AlertDialog.Builder builder = builder(activity, activity.getString(R.string.esso_verification_text), null);
        if (builder == null) {
            return;
        }
        builder.setCancelable(false);
        builder.setNegativeButton(activity.getString(R.string.verify_later), (dialog, which) -> dialog.cancel());
        builder.setPositiveButton(activity.getString(R.string.continue_btn), (dialog, which) -> {
            // Named, not referenced: the login screen is part of the screens that lead back here.
            Intent intent = new Intent().setClassName(activity, "com.obrelia.mpl.activity.TrumpLoginActivity");
            intent.putExtra("LINKED_IN_LOGIN_FLOW", false);
            intent.putExtra("First_card", firstCard);
            intent.putExtra("FROM_DASHBOARD", fromDashboard);
            intent.putExtra("from_account_screen", fromAccountScreen);
            intent.putExtra("verify_now_button", verifyNowButton);
            intent.putExtra("SUCCESS", true);
            intent.putExtra("FROM_OFFERS_SCREEN", fromOffersScreen);
            intent.putExtra("src_trans_cmpl", fromTransactionComplete);
            intent.putExtra("fuel_payment_summery", fuelPaymentSummary);
            activity.startActivityForResult(intent, 124);
        });
        builder.show();
    }

    /**
     * The camera permission was turned down for good: offers the app's settings page, where it can
     * be turned on.
     */
    public static void showPermissionSettingsDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        showConfirmDialog(activity, activity.getString(R.string.uiutils_camera_permission), null, (dialog, which) ->
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))));
    }

    /**
     * Opens an app's store page, in the store app or else on the web.
     */
    public static void openAppStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Drops the cookies of the social sign-in pages (Facebook, Twitter, LinkedIn), so the next
     * sign-in asks afresh.
     */
    public static void clearSocialLogin() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.removeAllCookies(null);
        cookies.flush();
    }

    private static final String SHARED_TRANSACTION_COUNT = "shared_transaction_count";

    /**
     * The share prompt after a payment was answered: remembers at which transaction count, so it is
     * not offered again for it.
     */
    public static void handleShareSuccess(Context context, String transactionCount) {
        if (transactionCount == null) {
            SharedPreferenceManager.removeSharedPref(context, SHARED_TRANSACTION_COUNT);
        } else {
            SharedPreferenceManager.setStringValue(context, SHARED_TRANSACTION_COUNT, transactionCount);
        }
    }

    private static final String FINGERPRINT_LOGIN_SET_UP = "fingerprint_login_set_up";

    /**
     * Records that fingerprint sign-in was set up after a password sign-in; it is set up once.
     */
    public static void setUpFingerprintLogin(Context context) {
        SharedPreferenceManager.setBooleanValue(context, FINGERPRINT_LOGIN_SET_UP, true);
    }

    public static boolean isFingerprintLoginSetUp() {
        Context context = ContextUtils.getApplicationContext();
        return context != null && SharedPreferenceManager.getBooleanValue(context, FINGERPRINT_LOGIN_SET_UP);
    }

    public static boolean isFingerprintAvailable(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    // ---------------------------------------------------------------------------------------
    // The market: the country of the configured app locale (network.appLocale, "en-GB").
    // ---------------------------------------------------------------------------------------

    private static String appLocale() {
        String locale = ConfigManager.get("network", "appLocale");
        return TextUtils.isEmpty(locale) ? Locale.getDefault().toLanguageTag() : locale;
    }

    private static String market() {
        return Locale.forLanguageTag(appLocale()).getCountry();
    }

    /**
     * The UK, whose loyalty card is Nectar.
     */
    public static boolean isNectarMarket() {
        return "GB".equalsIgnoreCase(market());
    }

    /**
     * Germany, whose loyalty card is DeutschlandCard.
     */
    public static boolean isDeutschlandCardMarket() {
        return "DE".equalsIgnoreCase(market());
    }

    /**
     * Norway, whose loyalty card is Trumf.
     */
    public static boolean isTrumfMarket() {
        return "NO".equalsIgnoreCase(market());
    }

    /**
     * India, where rewards are written in paise.
     */
    public static boolean isSpecialRegion() {
        return "IN".equalsIgnoreCase(market());
    }

    /**
     * The Nectar market with the Nectar card managed in the app (featureFlags
     * nectarVerificationEnabled).
     */
    public static boolean isNectarManagementMarket() {
        return isNectarMarket() && ConfigManager.getBoolean("featureFlags", "nectarVerificationEnabled", false);
    }

    public static boolean isNectarOnlyMarket() {
        return isNectarMarket() && !Config.isClubCardSupported();
    }

    public static boolean isClubCardAndNectarMarket() {
        return isNectarMarket() && Config.isClubCardSupported();
    }

    /**
     * A market with club cards other than Nectar.
     */
    public static boolean isClubCardMarket() {
        return !isNectarMarket() && Config.isClubCardSupported();
    }

    /**
     * True where the app locale writes the currency after the amount, as "2,50 €".
     */
    public static boolean isSuffixCurrencyMarket() {
        String one = NumberFormat.getCurrencyInstance(Locale.forLanguageTag(appLocale())).format(1);
        return !one.isEmpty() && Character.isDigit(one.charAt(0));
    }

    /**
     * True where the phone network (or else the SIM) is of another country than the market.
     */
    public static boolean isRegionRestricted(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (phone == null) {
            return false;
        }
        String country = phone.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = phone.getSimCountryIso();
        }
        return !TextUtils.isEmpty(country) && !country.equalsIgnoreCase(market());
    }

    private static int productType() {
        return ConfigManager.getInteger("network", "productType", 1);
    }

    public static boolean isRegionOne() {
        return productType() == 1;
    }

    public static boolean isProductTypeTwo() {
        return productType() == 2;
    }

    public static boolean isProductTypeThree() {
        return productType() == 3;
    }

    /**
     * The build of the product's DeutschlandCard transition (BuildConfig.iSDtBuild).
     */
    public static boolean isDcVariant() {
        return BuildConfig.iSDtBuild;
    }

    public static boolean isEssoBrand() {
        return "Esso".equalsIgnoreCase(BuildConfig.FLAVOR);
    }

    // ---------------------------------------------------------------------------------------
    // The device
    // ---------------------------------------------------------------------------------------

    private static Configuration configuration() {
        Context context = ContextUtils.getApplicationContext();
        return context != null ? context.getResources().getConfiguration() : new Configuration();
    }

    private static DisplayMetrics displayMetrics() {
        Context context = ContextUtils.getApplicationContext();
        return context != null ? context.getResources().getDisplayMetrics() : new DisplayMetrics();
    }

    public static boolean isTablet() {
        return configuration().smallestScreenWidthDp >= 600;
    }

    public static boolean isSmallScreen() {
        return (configuration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    /**
     * A screen at least twice as long as it is wide (18:9 and longer).
     */
    public static boolean isWideScreen() {
        DisplayMetrics metrics = displayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && Math.max(metrics.widthPixels, metrics.heightPixels) >= 2 * shortSide;
    }

    public static boolean isHighDensity() {
        return displayMetrics().densityDpi >= DisplayMetrics.DENSITY_XXHIGH;
    }

    public static boolean isLandscape() {
        return configuration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNightMode() {
        return (configuration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Android 4.4, whose status bar is translucent rather than coloured.
     */
    public static boolean isKitKat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * Android 5 and later, where the status bar takes a colour.
     */
    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Below Android 6, without runtime permissions and light status bars.
     */
    public static boolean isLegacyDevice() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static boolean isNexus5X() {
        return "Nexus 5X".equals(Build.MODEL);
    }

    public static boolean isGalaxyS6Edge() {
        return Build.MODEL != null && Build.MODEL.startsWith("SM-G925");
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    public static boolean isFoldDevice() {
        Context context = ContextUtils.getApplicationContext();
        return context != null && context.getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle");
    }

    public static boolean hasDisplayCutout() {
        Context context = ContextUtils.getApplicationContext();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return false;
        }
        WindowManager windows = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windows != null && windows.getDefaultDisplay().getCutout() != null;
    }

    /**
     * A device pinned to this app (lock task mode), as kiosks are.
     */
    public static boolean isKioskDevice() {
        Context context = ContextUtils.getApplicationContext();
        ActivityManager activities = context != null ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
        return activities != null && activities.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    /**
     * False when the user turned animations off in the system settings.
     */
    public static boolean isAnimationSupported() {
        Context context = ContextUtils.getApplicationContext();
        return context == null
                || Settings.Global.getFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f;
    }

    // ---------------------------------------------------------------------------------------
    // Options of the brand variant the build is made as: the product ships for several brands,
    // markets and devices, and res/values/uiutils_variant.xml holds this build's choices.
    // ---------------------------------------------------------------------------------------

    private static boolean option(int id) {
        Context context = ContextUtils.getApplicationContext();
        return context != null && context.getResources().getBoolean(id);
    }

    /**
     * Screens with a status bar colour of their own.
     */
    public static boolean hasCustomStatusBar() {
        return option(R.bool.uiutils_has_custom_status_bar);
    }

    /**
     * A header in the brand's colours.
     */
    public static boolean hasThemedHeader() {
        return option(R.bool.uiutils_has_themed_header);
    }

    /**
     * The thank-you screen without its static layout.
     */
    public static boolean hidesThankYouStaticLayout() {
        return option(R.bool.uiutils_hides_thank_you_static_layout);
    }

    /**
     * Drawer items with the activated background.
     */
    public static boolean isActivatedBackgroundTheme() {
        return option(R.bool.uiutils_is_activated_background_theme);
    }

    /**
     * The alternate layouts of a second region.
     */
    public static boolean isAlternateRegion() {
        return option(R.bool.uiutils_is_alternate_region);
    }

    /**
     * Alternative payment methods after PayPal.
     */
    public static boolean isAlternativePaymentEnabled() {
        return option(R.bool.uiutils_is_alternative_payment_enabled);
    }

    /**
     * The animated loader while a pump is authorised.
     */
    public static boolean isAnimatedLoaderBrand() {
        return option(R.bool.uiutils_is_animated_loader_brand);
    }

    /**
     * The main shell with bottom tabs.
     */
    public static boolean isBottomTabTheme() {
        return option(R.bool.uiutils_is_bottom_tab_theme);
    }

    /**
     * Brand A of the loyalty login and car wash screens.
     */
    public static boolean isBrandA() {
        return option(R.bool.uiutils_is_brand_a);
    }

    /**
     * Brand B of the loyalty login screen.
     */
    public static boolean isBrandB() {
        return option(R.bool.uiutils_is_brand_b);
    }

    /**
     * Brand C of the loyalty login screen.
     */
    public static boolean isBrandC() {
        return option(R.bool.uiutils_is_brand_c);
    }

    /**
     * Brand D of the loyalty login screen.
     */
    public static boolean isBrandD() {
        return option(R.bool.uiutils_is_brand_d);
    }

    /**
     * Brand E of the car wash screen.
     */
    public static boolean isBrandE() {
        return option(R.bool.uiutils_is_brand_e);
    }

    /**
     * A fixed camera message on the QR scanner.
     */
    public static boolean isCameraMessageFixed() {
        return option(R.bool.uiutils_is_camera_message_fixed);
    }

    /**
     * The card image on the dashboard's add-payment path.
     */
    public static boolean isCardAdded() {
        return option(R.bool.uiutils_is_card_added);
    }

    /**
     * Car wash mode on the dashboard.
     */
    public static boolean isCarWashMode() {
        return option(R.bool.uiutils_is_car_wash_mode);
    }

    /**
     * Car wash as the only history offered.
     */
    public static boolean isCarWashOnly() {
        return option(R.bool.uiutils_is_car_wash_only);
    }

    /**
     * The classic dashboard layout.
     */
    public static boolean isClassicBrand() {
        return option(R.bool.uiutils_is_classic_brand);
    }

    /**
     * A co-branded app.
     */
    public static boolean isCobrandedApp() {
        return option(R.bool.uiutils_is_cobranded_app);
    }

    /**
     * The compact theme.
     */
    public static boolean isCompactTheme() {
        return option(R.bool.uiutils_is_compact_theme);
    }

    /**
     * A custom brand, with animated tutorials and its own sharing.
     */
    public static boolean isCustomBrand() {
        return option(R.bool.uiutils_is_custom_brand);
    }

    /**
     * The dark status bar.
     */
    public static boolean isDarkStatusBar() {
        return option(R.bool.uiutils_is_dark_status_bar);
    }

    /**
     * The default region's dashboard.
     */
    public static boolean isDefaultRegion() {
        return option(R.bool.uiutils_is_default_region);
    }

    /**
     * No device info button on the loyalty card screen.
     */
    public static boolean isDeviceInfoDisabled() {
        return option(R.bool.uiutils_is_device_info_disabled);
    }

    /**
     * Direct fuelling: authorised pumps go straight to the counter.
     */
    public static boolean isDirectFuelingBrand() {
        return option(R.bool.uiutils_is_direct_fueling_brand);
    }

    /**
     * The double points promotion.
     */
    public static boolean isDoublePointsEnabled() {
        return option(R.bool.uiutils_is_double_points_enabled);
    }

    /**
     * Error-coloured titles on the location screen.
     */
    public static boolean isErrorTitleBrand() {
        return option(R.bool.uiutils_is_error_title_brand);
    }

    /**
     * Express fuelling: authorised pumps go straight to the counter.
     */
    public static boolean isExpressFuelingBrand() {
        return option(R.bool.uiutils_is_express_fueling_brand);
    }

    /**
     * The filled theme of the station details.
     */
    public static boolean isFilledTheme() {
        return option(R.bool.uiutils_is_filled_theme);
    }

    /**
     * No fingerprint option on the terms screen.
     */
    public static boolean isFingerprintOptionHidden() {
        return option(R.bool.uiutils_is_fingerprint_option_hidden);
    }

    /**
     * A fixed fingerprint view on the login screen.
     */
    public static boolean isFingerprintViewLocked() {
        return option(R.bool.uiutils_is_fingerprint_view_locked);
    }

    /**
     * The first-launch payment flow.
     */
    public static boolean isFirstLaunch() {
        return option(R.bool.uiutils_is_first_launch);
    }

    /**
     * Flat headers.
     */
    public static boolean isFlatHeaderEnabled() {
        return option(R.bool.uiutils_is_flat_header_enabled);
    }

    /**
     * The fuel-first dashboard layout.
     */
    public static boolean isFuelFirstLayout() {
        return option(R.bool.uiutils_is_fuel_first_layout);
    }

    /**
     * No fuel points on the dashboard.
     */
    public static boolean isFuelPointsHidden() {
        return option(R.bool.uiutils_is_fuel_points_hidden);
    }

    /**
     * Station check-in by GPS on the QR scanner.
     */
    public static boolean isGpsScanEnabled() {
        return option(R.bool.uiutils_is_gps_scan_enabled);
    }

    /**
     * The greeting dashboard theme.
     */
    public static boolean isGreetingTheme() {
        return option(R.bool.uiutils_is_greeting_theme);
    }

    /**
     * Builds for handheld terminals.
     */
    public static boolean isHandheldDevice() {
        return option(R.bool.uiutils_is_handheld_device);
    }

    /**
     * No history tabs.
     */
    public static boolean isHistoryHidden() {
        return option(R.bool.uiutils_is_history_hidden);
    }

    /**
     * The legacy layouts.
     */
    public static boolean isLegacyBrand() {
        return option(R.bool.uiutils_is_legacy_brand);
    }

    /**
     * The light background of the more menu.
     */
    public static boolean isLightBackgroundEnabled() {
        return option(R.bool.uiutils_is_light_background_enabled);
    }

    /**
     * Drawer items in the link colour.
     */
    public static boolean isLinkColorTheme() {
        return option(R.bool.uiutils_is_link_color_theme);
    }

    /**
     * Check-in by location only.
     */
    public static boolean isLocationFlowOnly() {
        return option(R.bool.uiutils_is_location_flow_only);
    }

    /**
     * Station check-in by location id on the QR scanner.
     */
    public static boolean isLocationIdScanEnabled() {
        return option(R.bool.uiutils_is_location_id_scan_enabled);
    }

    /**
     * Tracking of the login email.
     */
    public static boolean isLoginTrackingEnabled() {
        return option(R.bool.uiutils_is_login_tracking_enabled);
    }

    /**
     * The logo dashboard theme.
     */
    public static boolean isLogoTheme() {
        return option(R.bool.uiutils_is_logo_theme);
    }

    /**
     * Amounts with the currency code after them.
     */
    public static boolean isLowercaseCurrencyVariant() {
        return option(R.bool.uiutils_is_lowercase_currency_variant);
    }

    /**
     * The receipt's loyalty details layout.
     */
    public static boolean isLoyaltyDetailsMarket() {
        return option(R.bool.uiutils_is_loyalty_details_market);
    }

    /**
     * The loyalty builds: loyalty history tabs and account.
     */
    public static boolean isLoyaltyEnabled() {
        return option(R.bool.uiutils_is_loyalty_enabled);
    }

    /**
     * No loyalty section in the account.
     */
    public static boolean isLoyaltyHidden() {
        return option(R.bool.uiutils_is_loyalty_hidden);
    }

    /**
     * Loyalty login before payment.
     */
    public static boolean isLoyaltyLoginMarket() {
        return option(R.bool.uiutils_is_loyalty_login_market);
    }

    /**
     * Loyalty offers at the pump.
     */
    public static boolean isLoyaltyOffersVariant() {
        return option(R.bool.uiutils_is_loyalty_offers_variant);
    }

    /**
     * Loyalty points redeemed on payment.
     */
    public static boolean isLoyaltyRedeemMarket() {
        return option(R.bool.uiutils_is_loyalty_redeem_market);
    }

    /**
     * The milestone build.
     */
    public static boolean isMilestoneBuild() {
        return option(R.bool.uiutils_is_milestone_build);
    }

    /**
     * Registration without a loyalty id.
     */
    public static boolean isNlidFlavor() {
        return option(R.bool.uiutils_is_nlid_flavor);
    }

    /**
     * No tips overlay on pump selection.
     */
    public static boolean isNoTipsVariant() {
        return option(R.bool.uiutils_is_no_tips_variant);
    }

    /**
     * Analytics of the other sign-ins.
     */
    public static boolean isOtherLoginPending() {
        return option(R.bool.uiutils_is_other_login_pending);
    }

    /**
     * The outer-ring dashboard button.
     */
    public static boolean isOuterRingBrand() {
        return option(R.bool.uiutils_is_outer_ring_brand);
    }

    /**
     * A partner app.
     */
    public static boolean isPartnerApp() {
        return option(R.bool.uiutils_is_partner_app);
    }

    /**
     * Pay inside only.
     */
    public static boolean isPayInsideOnlyBrand() {
        return option(R.bool.uiutils_is_pay_inside_only_brand);
    }

    /**
     * PayPal checkout at the pump.
     */
    public static boolean isPaypalCheckoutVariant() {
        return option(R.bool.uiutils_is_paypal_checkout_variant);
    }

    /**
     * No PayPal in the account.
     */
    public static boolean isPaypalHidden() {
        return option(R.bool.uiutils_is_paypal_hidden);
    }

    /**
     * PayPal as the only payment at the pump.
     */
    public static boolean isPaypalOnlyVariant() {
        return option(R.bool.uiutils_is_paypal_only_variant);
    }

    /**
     * The PayPal region's dashboard.
     */
    public static boolean isPaypalRegion() {
        return option(R.bool.uiutils_is_paypal_region);
    }

    /**
     * Pump authorisation in a popup.
     */
    public static boolean isPopupAuthVariant() {
        return option(R.bool.uiutils_is_popup_auth_variant);
    }

    /**
     * Builds for point-of-sale terminals.
     */
    public static boolean isPosDevice() {
        return option(R.bool.uiutils_is_pos_device);
    }

    /**
     * The pre-authorisation screen after a first card.
     */
    public static boolean isPreAuthEnabled() {
        return option(R.bool.uiutils_is_pre_auth_enabled);
    }

    /**
     * No price on the fuelling counter.
     */
    public static boolean isPriceHiddenFlavor() {
        return option(R.bool.uiutils_is_price_hidden_flavor);
    }

    /**
     * The primary brand's flow.
     */
    public static boolean isPrimaryFlow() {
        return option(R.bool.uiutils_is_primary_flow);
    }

    /**
     * The production flavour of the loyalty screen.
     */
    public static boolean isProductionFlavor() {
        return option(R.bool.uiutils_is_production_flavor);
    }

    /**
     * The QR payment flow.
     */
    public static boolean isQrFlow() {
        return option(R.bool.uiutils_is_qr_flow);
    }

    /**
     * No QR scan.
     */
    public static boolean isQrScanDisabled() {
        return option(R.bool.uiutils_is_qr_scan_disabled);
    }

    /**
     * Quick fuelling: authorised pumps go straight to the counter.
     */
    public static boolean isQuickFuelingBrand() {
        return option(R.bool.uiutils_is_quick_fueling_brand);
    }

    /**
     * Points redeemed on the receipt.
     */
    public static boolean isRedeemPointsMarket() {
        return option(R.bool.uiutils_is_redeem_points_market);
    }

    /**
     * Payment confirmation inside registration.
     */
    public static boolean isRegistrationFlow() {
        return option(R.bool.uiutils_is_registration_flow);
    }

    /**
     * Stay-inside pump selection.
     */
    public static boolean isRemainInsideVariant() {
        return option(R.bool.uiutils_is_remain_inside_variant);
    }

    /**
     * Sharing restricted.
     */
    public static boolean isRestrictedBuild() {
        return option(R.bool.uiutils_is_restricted_build);
    }

    /**
     * The retail brand's terms.
     */
    public static boolean isRetailBrand() {
        return option(R.bool.uiutils_is_retail_brand);
    }

    /**
     * The secondary brand's flow and tracking.
     */
    public static boolean isSecondaryTrackingBrand() {
        return option(R.bool.uiutils_is_secondary_tracking_brand);
    }

    /**
     * The service facility brand.
     */
    public static boolean isServiceFacilityBrand() {
        return option(R.bool.uiutils_is_service_facility_brand);
    }

    /**
     * The service station build.
     */
    public static boolean isServiceStationBuild() {
        return option(R.bool.uiutils_is_service_station_build);
    }

    /**
     * Receipt addresses without separators.
     */
    public static boolean isShortAddressMarket() {
        return option(R.bool.uiutils_is_short_address_market);
    }

    /**
     * Fuelling timeouts without a dialog.
     */
    public static boolean isSilentTimeoutFlavor() {
        return option(R.bool.uiutils_is_silent_timeout_flavor);
    }

    /**
     * Simulated payments.
     */
    public static boolean isSimulatedMode() {
        return option(R.bool.uiutils_is_simulated_mode);
    }

    /**
     * Site tracking.
     */
    public static boolean isSiteTrackingVariant() {
        return option(R.bool.uiutils_is_site_tracking_variant);
    }

    /**
     * The social sign-in brand's terms.
     */
    public static boolean isSocialFlowBrand() {
        return option(R.bool.uiutils_is_social_flow_brand);
    }

    /**
     * Analytics of the social sign-ins.
     */
    public static boolean isSocialLoginPending() {
        return option(R.bool.uiutils_is_social_login_pending);
    }

    /**
     * Sharing and help features not open yet.
     */
    public static boolean isSocialShareUnderWork() {
        return option(R.bool.uiutils_is_social_share_under_work);
    }

    /**
     * The special survey theme.
     */
    public static boolean isSpecialTheme() {
        return option(R.bool.uiutils_is_special_theme);
    }

    /**
     * The standalone brand's terms.
     */
    public static boolean isStandaloneBrand() {
        return option(R.bool.uiutils_is_standalone_brand);
    }

    /**
     * The static product information layout.
     */
    public static boolean isStaticLayoutEnabled() {
        return option(R.bool.uiutils_is_static_layout_enabled);
    }

    /**
     * A forced status bar colour on the loyalty screen.
     */
    public static boolean isStatusBarColorForced() {
        return option(R.bool.uiutils_is_status_bar_color_forced);
    }

    /**
     * The styled status bar.
     */
    public static boolean isStatusBarStyled() {
        return option(R.bool.uiutils_is_status_bar_styled);
    }

    /**
     * Stored payment at the pump.
     */
    public static boolean isStoredPaymentVariant() {
        return option(R.bool.uiutils_is_stored_payment_variant);
    }

    /**
     * The tertiary (regional) brand's flow.
     */
    public static boolean isTertiaryFlow() {
        return option(R.bool.uiutils_is_tertiary_flow);
    }

    /**
     * The thank-you build.
     */
    public static boolean isThankYouBuild() {
        return option(R.bool.uiutils_is_thank_you_build);
    }

    /**
     * No thanks label on feedback.
     */
    public static boolean isThanksLabelHidden() {
        return option(R.bool.uiutils_is_thanks_label_hidden);
    }

    /**
     * A tinted toolbar and status bar.
     */
    public static boolean isTintedToolbarBrand() {
        return option(R.bool.uiutils_is_tinted_toolbar_brand);
    }

    /**
     * Transparent headers.
     */
    public static boolean isTransparentHeaderBrand() {
        return option(R.bool.uiutils_is_transparent_header_brand);
    }

    /**
     * The tutorial payment flow.
     */
    public static boolean isTutorialActive() {
        return option(R.bool.uiutils_is_tutorial_active);
    }

    /**
     * A pending tutorial payment flow.
     */
    public static boolean isTutorialPending() {
        return option(R.bool.uiutils_is_tutorial_pending);
    }

    /**
     * The tutorial status bar colour.
     */
    public static boolean isTutorialStatusBarTheme() {
        return option(R.bool.uiutils_is_tutorial_status_bar_theme);
    }

    /**
     * Loyalty enrolment on the alternate web page.
     */
    public static boolean isWebEnrolAltFlavor() {
        return option(R.bool.uiutils_is_web_enrol_alt_flavor);
    }

    /**
     * Loyalty enrolment on the web page.
     */
    public static boolean isWebEnrolFlavor() {
        return option(R.bool.uiutils_is_web_enrol_flavor);
    }

    /**
     * A white-label app.
     */
    public static boolean isWhiteLabelApp() {
        return option(R.bool.uiutils_is_white_label_app);
    }

    /**
     * Cancel on the loyalty card screen from the dashboard.
     */
    public static boolean showsCancelFromDashboard() {
        return option(R.bool.uiutils_shows_cancel_from_dashboard);
    }

    /**
     * The full-screen no-payment layout.
     */
    public static boolean showsNoPaymentLayout() {
        return option(R.bool.uiutils_shows_no_payment_layout);
    }

    /**
     * The no-stations screen.
     */
    public static boolean showsNoStationsScreen() {
        return option(R.bool.uiutils_shows_no_stations_screen);
    }

    /**
     * The web view header.
     */
    public static boolean showsWebViewHeader() {
        return option(R.bool.uiutils_shows_web_view_header);
    }

    /**
     * The dummy PayPal screen.
     */
    public static boolean useDummyPaypalScreen() {
        return option(R.bool.uiutils_use_dummy_paypal_screen);
    }

    /**
     * Address selection in the header.
     */
    public static boolean useHeaderSelection() {
        return option(R.bool.uiutils_use_header_selection);
    }

    /**
     * A close label on the survey.
     */
    public static boolean useSurveyCloseLabel() {
        return option(R.bool.uiutils_use_survey_close_label);
    }

    /**
     * The alternate loyalty enrolment address.
     */
    public static boolean usesAlternateEnrolUrl() {
        return option(R.bool.uiutils_uses_alternate_enrol_url);
    }

    /**
     * A cross to close the thank-you screen.
     */
    public static boolean usesCrossCloseButton() {
        return option(R.bool.uiutils_uses_cross_close_button);
    }

    /**
     * The alternate label of the change-password button.
     */
    public static boolean useAlternateButtonText() {
        return option(R.bool.uiutils_use_alternate_button_text);
    }

    // --- PAYMENT: the add-card screen's card number rules, paste guard, keyboard and window ---

    /**
     * The network of a card by its first digits, as a PaymentType name: "4" VISA; "51"-"55" and
     * "2221"-"2720" MASTERCARD; "34", "37" AMEX; "6011", "644"-"649", "65" DISCOVER; else NONE.
     */
    public static String getCardType(String digits) {
        int two = digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : -1;
        int three = digits.length() >= 3 ? Integer.parseInt(digits.substring(0, 3)) : -1;
        int four = digits.length() >= 4 ? Integer.parseInt(digits.substring(0, 4)) : -1;
        if (digits.startsWith("4")) {
            return "VISA";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MASTERCARD";
        } else if (two == 34 || two == 37) {
            return "AMEX";
        } else if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) {
            return "DISCOVER";
        }
        return "NONE";
    }

    /**
     * A card number of 12 to 19 digits whose last digit is its Luhn check digit.
     */
    public static boolean isValidCardNumber(String number) {
        return number.length() >= 12 && number.length() <= 19 && isNumeric(number)
                && binCheckDigit(number.substring(0, number.length() - 1)) == number.charAt(number.length() - 1);
    }

    /**
     * Keeps text from being pasted into a field: its copy-and-paste menu never opens.
     */
    public static void preventPaste(EditText editText) {
        ActionMode.Callback blocker = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        editText.setCustomSelectionActionModeCallback(blocker);
        editText.setCustomInsertionActionModeCallback(blocker);
    }

    public static void showKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && activity.getCurrentFocus() != null) {
            manager.showSoftInput(activity.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Lets the window be captured again (screenshots, recent-apps preview), as applyWindowSettings
     * forbade.
     */
    public static void clearWindowSettings(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    // --- FRAMEWORK: the Benelux market of the framework's consent screen ---

    /**
     * Belgium, the Netherlands or Luxembourg.
     */
    public static boolean isBeneluxMarket() {
        String market = market();
        return "BE".equalsIgnoreCase(market) || "NL".equalsIgnoreCase(market) || "LU".equalsIgnoreCase(market);
    }
}
