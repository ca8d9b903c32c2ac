/*
 * Turns named app actions into analytics events. Each public method fixes an event name and its
 * parameter keys, then calls the private post. post checks the send flag, packs the key/value
 * pairs into a Bundle of strings and passes it to logEvent, which forwards to AnalyticsUtil only
 * once the static sInitialised flag has been set by init. All state is static, so init must run
 * before events are sent. The instance methods touch no fields, so every instance, including the
 * one from get(), sends the same way. Nothing is queued or retried here.
 */
package com.obrelia.mpl.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obrelia.mpl.AnalyticsUtil;

/**
 * The app's analytics events, sent to Firebase Analytics through {@link AnalyticsUtil}.
 * <p>
 * Screens call {@link #init} with a context once (on any instance: the connection is shared), then
 * an event method on the class, on a new instance or on {@link #get()}. Each event goes out under
 * the snake_case form of its method's name, its values under "value", "value1", "value2" ... as
 * strings. The trailing flag of the event methods sends the event only when true. Events before
 * the first init are dropped.
 */
public class AnalyticsTracker {

    /**
     * Created when the class loads and holds no state of its own; it only gives callers of get()
     * an object on which to call the instance methods, such as appleSignIn.
     */
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    /**
     * Static, written only by init and read by logEvent on every event. Nothing here sets it back
     * to false, so once init has succeeded, events keep flowing for the life of the process.
     */
    private static boolean sInitialised;

    /** The shared tracker, for callers that hold no instance. */
    public static AnalyticsTracker get() {
        // Always the same object. Calling new AnalyticsTracker() behaves identically, because the
        // instance methods read no fields.
        return INSTANCE;
    }

    /**
     * Connects the tracker to Firebase Analytics for this app; later calls change nothing.
     */
    public static void init(Context context) {
        // A null context is ignored without setting the flag, so a later call with a real context
        // still connects. Once the flag is true, further contexts, even from another screen,
        // change nothing.
        if (!sInitialised && context != null) {
            // The caller's context is replaced by the application context before the
            // FirebaseAnalytics lookup, which ties the lookup to the app rather than to one
            // screen. The value AnalyticsUtil.getInstance returns is discarded here.
            AnalyticsUtil.getInstance(FirebaseAnalytics.getInstance(context.getApplicationContext()));
            // Set only after the AnalyticsUtil call returns. If that call throws, the flag stays
            // false and a later init tries again.
            sInitialised = true;
        }
    }

    /**
     * Sends one event with the given parameters.
     */
    public static void logEvent(String event, Bundle params) {
        // Reached both from post and from outside callers. Because of this check,
        // AnalyticsUtil.getInstance below is called only after init has called it once with a
        // FirebaseAnalytics object.
        if (sInitialised) {
            // Passes null where init passed a FirebaseAnalytics object. The params Bundle goes on
            // as given; post always supplies a non-null one, while outside callers pass their own.
            AnalyticsUtil.getInstance(null).logEvent(event, params);
        }
    }

    /**
     * A failed backend call: the screen, the HTTP status code ("" for no response) and the message.
     */
    public static void logApiError(String screen, String code, String message, boolean send) {
        // Builds three pairs under the keys "screen", "code" and "message". A code of "" stays an
        // empty string in the Bundle, but a null message becomes the text "null", because post
        // uses String.valueOf.
        post("log_api_error", send, "screen", screen, "code", code, "message", message);
    }

    /**
     * A typical one-value event: with send true and value 42, the Bundle holds value="42". With
     * send false, no Bundle is built and logEvent is never called.
     */
    public static void logAddCard(Object value, boolean send) {
        post("log_add_card", send, "value", value);
    }

    public static void logBiometric(Object value, boolean send) {
        post("log_biometric", send, "value", value);
    }

    public static void logCameraPermission(Object value, boolean send) {
        post("log_camera_permission", send, "value", value);
    }

    public static void logCancelClicked(Object value, boolean send) {
        post("log_cancel_clicked", send, "value", value);
    }

    /**
     * No pairs are passed, so logEvent receives an empty Bundle rather than null.
     */
    public static void logDeleteDialog(boolean send) {
        post("log_delete_dialog", send);
    }

    /**
     * The three values go under value1 to value3 in argument order. The keys say nothing about
     * what they hold, so every caller must pass them in the same order for the reports to line up.
     */
    public static void logDirections(Object value1, Object value2, Object value3, boolean send) {
        post("log_directions", send, "value1", value1, "value2", value2, "value3", value3);
    }

    public static void logFacebookLogin(boolean send) {
        post("log_facebook_login", send);
    }

    /**
     * The value is stringified whatever its type: an Integer 2 and a String "2" both arrive as
     * "2".
     */
    public static void logFuellingPicker(Object value, boolean send) {
        post("log_fuelling_picker", send, "value", value);
    }

    public static void logGetStartedClicked(boolean send) {
        post("log_get_started_clicked", send);
    }

    public static void logLearnMore(boolean send) {
        post("log_learn_more", send);
    }

    public static void logLinkedInLogin(boolean send) {
        post("log_linked_in_login", send);
    }

    public static void logListView(boolean send) {
        post("log_list_view", send);
    }

    public static void logLogout(boolean send) {
        post("log_logout", send);
    }

    public static void logLoyaltyAdd(boolean send) {
        post("log_loyalty_add", send);
    }

    public static void logLoyaltyDelete(boolean send) {
        post("log_loyalty_delete", send);
    }

    public static void logNameEdit(boolean send) {
        post("log_name_edit", send);
    }

    public static void logOfferClick(Object value, boolean send) {
        post("log_offer_click", send, "value", value);
    }

    public static void logOffersScreen(Object value, boolean send) {
        post("log_offers_screen", send, "value", value);
    }

    public static void logPasswordEdit(boolean send) {
        post("log_password_edit", send);
    }

    /**
     * The event name splits "PayPal" into "pay_pal", whereas trackPaypalSelected uses "paypal".
     * The two PayPal events therefore do not share a spelling.
     */
    public static void logPayPalSetup(Object value1, Object value2, boolean send) {
        post("log_pay_pal_setup", send, "value1", value1, "value2", value2);
    }

    public static void logPostcodeSearch(Object value1, Object value2, boolean send) {
        post("log_postcode_search", send, "value1", value1, "value2", value2);
    }

    /**
     * Unlike its neighbours, this method takes the send flag between the two values, so a call
     * reads logPreAuthAmount(amount, true, other). It also differs from trackPreAuthAmount, which
     * takes the flag last and sends a different event name.
     */
    public static void logPreAuthAmount(Object value1, boolean send, Object value2) {
        post("log_pre_auth_amount", send, "value1", value1, "value2", value2);
    }

    public static void logPremiumFilter(Object value, boolean send) {
        post("log_premium_filter", send, "value", value);
    }

    /**
     * Sends two pairs: a call with "sound" and false gives value1="sound" and value2="false".
     */
    public static void logSettingChange(Object value1, Object value2, boolean send) {
        post("log_setting_change", send, "value1", value1, "value2", value2);
    }

    public static void logShareEvent(Object value, boolean send) {
        post("log_share_event", send, "value", value);
    }

    public static void logSiteAvailability(Object value1, Object value2, boolean send) {
        post("log_site_availability", send, "value1", value1, "value2", value2);
    }

    public static void logSiteNoMobilePay(Object value1, Object value2, boolean send) {
        post("log_site_no_mobile_pay", send, "value1", value1, "value2", value2);
    }

    public static void logSiteSelected(Object value1, Object value2, boolean send) {
        post("log_site_selected", send, "value1", value1, "value2", value2);
    }

    /**
     * Same shape as the site events around it: two values, with only the event name telling them
     * apart.
     */
    public static void logSiteVisit(Object value1, Object value2, boolean send) {
        post("log_site_visit", send, "value1", value1, "value2", value2);
    }

    public static void logSkipClicked(Object value, boolean send) {
        post("log_skip_clicked", send, "value", value);
    }

    public static void logStationLocation(Object value1, Object value2, boolean send) {
        post("log_station_location", send, "value1", value1, "value2", value2);
    }

    public static void logStationSelection(Object value1, Object value2, boolean send) {
        post("log_station_selection", send, "value1", value1, "value2", value2);
    }

    public static void logTwitterLogin(boolean send) {
        post("log_twitter_login", send);
    }

    public static void logUnableToLocate(Object value, boolean send) {
        post("log_unable_to_locate", send, "value", value);
    }

    /**
     * The value is turned into text like any other, so a Long 1234 arrives as "1234", not as a
     * number.
     */
    public static void recordTimestamp(Object value, boolean send) {
        post("record_timestamp", send, "value", value);
    }

    /**
     * Always sends the fixed name "send_event" with the value as a parameter. To send an event
     * under another name, callers use logEvent, which takes the name directly.
     */
    public static void sendEvent(Object value, boolean send) {
        post("send_event", send, "value", value);
    }

    public static void setCancelled(boolean send) {
        post("set_cancelled", send);
    }

    public static void setDashboardLogin(boolean send) {
        post("set_dashboard_login", send);
    }

    public static void setEmailResendTapped(boolean send) {
        post("set_email_resend_tapped", send);
    }

    /**
     * Like the other set... methods here, this only logs an event without parameters. None of them
     * changes a setting or any state of the tracker.
     */
    public static void setEnabled(boolean send) {
        post("set_enabled", send);
    }

    public static void setFaqLoaded(boolean send) {
        post("set_faq_loaded", send);
    }

    public static void setHelpTracking(boolean send) {
        post("set_help_tracking", send);
    }

    public static void setNectarSelected(boolean send) {
        post("set_nectar_selected", send);
    }

    public static void setNlidMode(boolean send) {
        post("set_nlid_mode", send);
    }

    public static void setReferralClicked(boolean send) {
        post("set_referral_clicked", send);
    }

    public static void setRegisteredUser(boolean send) {
        post("set_registered_user", send);
    }

    public static void setSkipped(boolean send) {
        post("set_skipped", send);
    }

    public static void setSurveyOpened(boolean send) {
        post("set_survey_opened", send);
    }

    /**
     * Goes through post and logEvent like every other event, under the name "set_user_id" with the
     * ID as "value". Nothing here calls a separate user-ID setter.
     */
    public static void setUserId(Object value, boolean send) {
        post("set_user_id", send, "value", value);
    }

    /**
     * The event name is the fixed word "track"; the value travels as a parameter and never becomes
     * the name.
     */
    public static void track(Object value, boolean send) {
        post("track", send, "value", value);
    }

    public static void trackAboutClick(Object value, boolean send) {
        post("track_about_click", send, "value", value);
    }

    public static void trackAccountSelected(Object value, boolean send) {
        post("track_account_selected", send, "value", value);
    }

    /**
     * Carries no value, whereas trackAddLoyaltyDone, trackAddLoyaltyInfo and trackAddLoyaltySkip
     * each carry one.
     */
    public static void trackAddLoyaltyCard(boolean send) {
        post("track_add_loyalty_card", send);
    }

    public static void trackAddLoyaltyDone(Object value, boolean send) {
        post("track_add_loyalty_done", send, "value", value);
    }

    public static void trackAddLoyaltyInfo(Object value, boolean send) {
        post("track_add_loyalty_info", send, "value", value);
    }

    public static void trackAddLoyaltySkip(Object value, boolean send) {
        post("track_add_loyalty_skip", send, "value", value);
    }

    public static void trackAddNectarCard(Object value, boolean send) {
        post("track_add_nectar_card", send, "value", value);
    }

    public static void trackAuthMethod(Object value, boolean send) {
        post("track_auth_method", send, "value", value);
    }

    public static void trackBackClick(Object value, boolean send) {
        post("track_back_click", send, "value", value);
    }

    public static void trackBackPressed(Object value, boolean send) {
        post("track_back_pressed", send, "value", value);
    }

    public static void trackBalanceView(boolean send) {
        post("track_balance_view", send);
    }

    public static void trackBiometricEvent(Object value, boolean send) {
        post("track_biometric_event", send, "value", value);
    }

    public static void trackBrandedShareClick(Object value, boolean send) {
        post("track_branded_share_click", send, "value", value);
    }

    public static void trackCancel(Object value, boolean send) {
        post("track_cancel", send, "value", value);
    }

    public static void trackCardScan(boolean send) {
        post("track_card_scan", send);
    }

    public static void trackCardScanned(boolean send) {
        post("track_card_scanned", send);
    }

    public static void trackCardSubmitted(boolean send) {
        post("track_card_submitted", send);
    }

    public static void trackContinue(boolean send) {
        post("track_continue", send);
    }

    public static void trackCreditSelected(Object value, boolean send) {
        post("track_credit_selected", send, "value", value);
    }

    public static void trackDeleteCard(Object value1, Object value2, boolean send) {
        post("track_delete_card", send, "value1", value1, "value2", value2);
    }

    public static void trackDone(Object value, boolean send) {
        post("track_done", send, "value", value);
    }

    public static void trackEarnPointsClick(boolean send) {
        post("track_earn_points_click", send);
    }

    public static void trackEvent(Object value, boolean send) {
        post("track_event", send, "value", value);
    }

    public static void trackFavoriteClick(Object value1, Object value2, boolean send) {
        post("track_favorite_click", send, "value1", value1, "value2", value2);
    }

    public static void trackFeedbackComment(Object value, boolean send) {
        post("track_feedback_comment", send, "value", value);
    }

    public static void trackFingerprintSetting(Object value, boolean send) {
        post("track_fingerprint_setting", send, "value", value);
    }

    public static void trackFirstCard(boolean send) {
        post("track_first_card", send);
    }

    public static void trackFirstCardScan(boolean send) {
        post("track_first_card_scan", send);
    }

    public static void trackFuelingStart(Object value1, Object value2, boolean send) {
        post("track_fueling_start", send, "value1", value1, "value2", value2);
    }

    /**
     * Three positional values, as in logDirections. A null among them arrives as "null", not as a
     * missing key.
     */
    public static void trackFuelTransaction(Object value1, Object value2, Object value3, boolean send) {
        post("track_fuel_transaction", send, "value1", value1, "value2", value2, "value3", value3);
    }

    /**
     * The twelve varargs entries are read two at a time, i = 0, 2, 4, 6, 8, 10, so all six pairs,
     * value1 to value6, land in the Bundle.
     */
    public static void trackFullReceiptView(Object value1, Object value2, Object value3, Object value4, Object value5, Object value6, boolean send) {
        post("track_full_receipt_view", send, "value1", value1, "value2", value2, "value3", value3, "value4", value4, "value5", value5, "value6", value6);
    }

    public static void trackGeoLocationEnabled(Object value, boolean send) {
        post("track_geo_location_enabled", send, "value", value);
    }

    public static void trackGeoLocationSite(Object value, boolean send) {
        post("track_geo_location_site", send, "value", value);
    }

    public static void trackGetDirections(Object value1, Object value2, boolean send) {
        post("track_get_directions", send, "value1", value1, "value2", value2);
    }

    public static void trackGetStarted(Object value, boolean send) {
        post("track_get_started", send, "value", value);
    }

    public static void trackInfo(Object value, boolean send) {
        post("track_info", send, "value", value);
    }

    public static void trackInfoDialog(Object value, boolean send) {
        post("track_info_dialog", send, "value", value);
    }

    public static void trackInfoOpened(Object value, boolean send) {
        post("track_info_opened", send, "value", value);
    }

    public static void trackLocation(Object value1, Object value2, boolean send) {
        post("track_location", send, "value1", value1, "value2", value2);
    }

    public static void trackLocationPermission(Object value, boolean send) {
        post("track_location_permission", send, "value", value);
    }

    public static void trackLocationScreen(boolean send) {
        post("track_location_screen", send);
    }

    public static void trackLocationScreenView(boolean send) {
        post("track_location_screen_view", send);
    }

    /**
     * Both trackLogin overloads send "track_login": this one with an empty Bundle, the next with
     * "value". The same event name can therefore arrive with or without a parameter.
     */
    public static void trackLogin(boolean send) {
        post("track_login", send);
    }

    /**
     * trackLogin(true) selects the form without a value. trackLogin(x, true) selects this one even
     * when x is itself a boolean, because x is boxed into Object.
     */
    public static void trackLogin(Object value, boolean send) {
        post("track_login", send, "value", value);
    }

    public static void trackLoginClick(boolean send) {
        post("track_login_click", send);
    }

    public static void trackLoginDc(boolean send) {
        post("track_login_dc", send);
    }

    public static void trackLoyaltyAdded(Object value, boolean send) {
        post("track_loyalty_added", send, "value", value);
    }

    public static void trackLoyaltyIssue(boolean send) {
        post("track_loyalty_issue", send);
    }

    public static void trackLoyaltyLoginResult(Object value, boolean send) {
        post("track_loyalty_login_result", send, "value", value);
    }

    public static void trackLoyaltyLoginStart(Object value, boolean send) {
        post("track_loyalty_login_start", send, "value", value);
    }

    /**
     * Four values, value1 to value4, built from eight varargs entries.
     */
    public static void trackLoyaltyRedemption(Object value1, Object value2, Object value3, Object value4, boolean send) {
        post("track_loyalty_redemption", send, "value1", value1, "value2", value2, "value3", value3, "value4", value4);
    }

    public static void trackLoyaltySkipped(Object value, boolean send) {
        post("track_loyalty_skipped", send, "value", value);
    }

    public static void trackLoyaltySubmit(boolean send) {
        post("track_loyalty_submit", send);
    }

    public static void trackLoyaltyVerification(boolean send) {
        post("track_loyalty_verification", send);
    }

    public static void trackNectarAdded(boolean send) {
        post("track_nectar_added", send);
    }

    public static void trackNectarDone(Object value, boolean send) {
        post("track_nectar_done", send, "value", value);
    }

    public static void trackNectarLearnMore(boolean send) {
        post("track_nectar_learn_more", send);
    }

    /**
     * Sends "track_nectar_sign_up" with a value. trackNectarSignup below sends
     * "track_nectar_signup" with none, so the two are separate event names.
     */
    public static void trackNectarSignUp(Object value, boolean send) {
        post("track_nectar_sign_up", send, "value", value);
    }

    public static void trackNectarSignup(boolean send) {
        post("track_nectar_signup", send);
    }

    public static void trackNectarVerifyNow(boolean send) {
        post("track_nectar_verify_now", send);
    }

    public static void trackNewsletterOptIn(Object value1, Object value2, boolean send) {
        post("track_newsletter_opt_in", send, "value1", value1, "value2", value2);
    }

    public static void trackNext(Object value, boolean send) {
        post("track_next", send, "value", value);
    }

    public static void trackNoteAdded(Object value, boolean send) {
        post("track_note_added", send, "value", value);
    }

    public static void trackOffersCardScan(boolean send) {
        post("track_offers_card_scan", send);
    }

    public static void trackOfferSelected(Object value, boolean send) {
        post("track_offer_selected", send, "value", value);
    }

    public static void trackPartnerLinkClick(boolean send) {
        post("track_partner_link_click", send);
    }

    /**
     * Two values under value1 and value2; which one means what is decided only by the caller's
     * argument order.
     */
    public static void trackPaymentChoice(Object value1, Object value2, boolean send) {
        post("track_payment_choice", send, "value1", value1, "value2", value2);
    }

    public static void trackPaymentDetailsOpened(boolean send) {
        post("track_payment_details_opened", send);
    }

    public static void trackPaymentSelected(Object value, boolean send) {
        post("track_payment_selected", send, "value", value);
    }

    public static void trackPaypalSelected(Object value, boolean send) {
        post("track_paypal_selected", send, "value", value);
    }

    public static void trackPermissionResult(Object value, boolean send) {
        post("track_permission_result", send, "value", value);
    }

    public static void trackPreAuthAmount(Object value1, Object value2, boolean send) {
        post("track_pre_auth_amount", send, "value1", value1, "value2", value2);
    }

    public static void trackPreAuthInfoTapped(Object value, boolean send) {
        post("track_pre_auth_info_tapped", send, "value", value);
    }

    public static void trackPreAuthSelected(Object value1, Object value2, boolean send) {
        post("track_pre_auth_selected", send, "value1", value1, "value2", value2);
    }

    public static void trackPumpConfirmed(Object value1, Object value2, boolean send) {
        post("track_pump_confirmed", send, "value1", value1, "value2", value2);
    }

    /**
     * Three values, built the same way as trackRedemptionPayment.
     */
    public static void trackPumpPayment(Object value1, Object value2, Object value3, boolean send) {
        post("track_pump_payment", send, "value1", value1, "value2", value2, "value3", value3);
    }

    /**
     * The two- and three-value overloads share the name "track_pump_selected", so value3 is
     * present on only some of these events.
     */
    public static void trackPumpSelected(Object value1, Object value2, boolean send) {
        post("track_pump_selected", send, "value1", value1, "value2", value2);
    }

    public static void trackPumpSelected(Object value1, Object value2, Object value3, boolean send) {
        post("track_pump_selected", send, "value1", value1, "value2", value2, "value3", value3);
    }

    public static void trackPumpSelection(Object value1, Object value2, boolean send) {
        post("track_pump_selection", send, "value1", value1, "value2", value2);
    }

    public static void trackQrAddLoyaltyDone(Object value, boolean send) {
        post("track_qr_add_loyalty_done", send, "value", value);
    }

    public static void trackQrAddLoyaltyInfo(Object value, boolean send) {
        post("track_qr_add_loyalty_info", send, "value", value);
    }

    public static void trackQrScanTapped(Object value, boolean send) {
        post("track_qr_scan_tapped", send, "value", value);
    }

    public static void trackRedemptionPayment(Object value1, Object value2, Object value3, boolean send) {
        post("track_redemption_payment", send, "value1", value1, "value2", value2, "value3", value3);
    }

    public static void trackRegistrationContinue(Object value, boolean send) {
        post("track_registration_continue", send, "value", value);
    }

    public static void trackScanCancelled(Object value, boolean send) {
        post("track_scan_cancelled", send, "value", value);
    }

    /**
     * Uses the key "screen" instead of "value". The two-argument overload adds "section".
     */
    public static void trackScreen(Object screen, boolean send) {
        post("track_screen", send, "screen", screen);
    }

    /**
     * For example, arguments "map", "list" and true build screen="map" and section="list".
     */
    public static void trackScreen(Object screen, Object section, boolean send) {
        post("track_screen", send, "screen", screen, "section", section);
    }

    public static void trackScreenClose(Object value, boolean send) {
        post("track_screen_close", send, "value", value);
    }

    /**
     * One value under "value", unlike trackScreen, which names its key "screen".
     */
    public static void trackScreenSource(Object value, boolean send) {
        post("track_screen_source", send, "value", value);
    }

    public static void trackScreenState(Object value, boolean send) {
        post("track_screen_state", send, "value", value);
    }

    public static void trackSecondTipShown(boolean send) {
        post("track_second_tip_shown", send);
    }

    public static void trackSelectedCount(Object value, boolean send) {
        post("track_selected_count", send, "value", value);
    }

    public static void trackServiceFilters(Object value, boolean send) {
        post("track_service_filters", send, "value", value);
    }

    public static void trackShareClick(Object value, boolean send) {
        post("track_share_click", send, "value", value);
    }

    public static void trackSignUpClick(Object value, boolean send) {
        post("track_sign_up_click", send, "value", value);
    }

    public static void trackSkip(boolean send) {
        post("track_skip", send);
    }

    /**
     * Sends the same "track_skip" name as the form above, but with a "value" pair added.
     */
    public static void trackSkip(Object value, boolean send) {
        post("track_skip", send, "value", value);
    }

    public static void trackStationHours(Object value, boolean send) {
        post("track_station_hours", send, "value", value);
    }

    public static void trackStationPump(Object value1, Object value2, boolean send) {
        post("track_station_pump", send, "value1", value1, "value2", value2);
    }

    public static void trackStationServices(Object value, boolean send) {
        post("track_station_services", send, "value", value);
    }

    public static void trackTermsAccepted(Object value, boolean send) {
        post("track_terms_accepted", send, "value", value);
    }

    public static void trackThirdTipShown(boolean send) {
        post("track_third_tip_shown", send);
    }

    /**
     * Both values become text, so a duration of 1.5 arrives as "1.5", not as a number.
     */
    public static void trackTiming(Object value1, Object value2, boolean send) {
        post("track_timing", send, "value1", value1, "value2", value2);
    }

    public static void trackTipDismissed(Object value, boolean send) {
        post("track_tip_dismissed", send, "value", value);
    }

    public static void trackTransactionComplete(Object value1, Object value2, boolean send) {
        post("track_transaction_complete", send, "value1", value1, "value2", value2);
    }

    /**
     * The value is sent as given, after String.valueOf. Nothing here masks or shortens it.
     */
    public static void trackUserEmail(Object value, boolean send) {
        post("track_user_email", send, "value", value);
    }

    public static void trackUserId(Object value, boolean send) {
        post("track_user_id", send, "value", value);
    }

    public static void trackVerifyLater(boolean send) {
        post("track_verify_later", send);
    }

    public static void trackVerifyNectar(boolean send) {
        post("track_verify_nectar", send);
    }

    public static void trackVerifyNow(boolean send) {
        post("track_verify_now", send);
    }

    /**
     * Pairs with trackWhatsNewNectarShown: both events carry no parameters, and only the name
     * differs.
     */
    public static void trackWhatsNewNectarAccepted(boolean send) {
        post("track_whats_new_nectar_accepted", send);
    }

    public static void trackWhatsNewNectarShown(boolean send) {
        post("track_whats_new_nectar_shown", send);
    }

    /**
     * Instance methods always pass true, so they cannot be switched off per call. The card type
     * goes under "card_type": with "visa", the Bundle holds card_type="visa".
     */
    public void acctAddCardDone(String cardType) {
        post("acct_add_card_done", true, "card_type", cardType);
    }

    public void appleSignIn() {
        post("apple_sign_in", true);
    }

    public void challengedFlowAlert() {
        post("challenged_flow_alert", true);
    }

    public void fbSignIn() {
        post("fb_sign_in", true);
    }

    /**
     * Like the other gdpr... methods, this sends a bare event. Any change to consent settings is
     * left to the caller.
     */
    public void gdprAcceptAll() {
        post("gdpr_accept_all", true);
    }

    public void gdprFunctionEnable() {
        post("gdpr_function_enable", true);
    }

    public void gdprRejectAll() {
        post("gdpr_reject_all", true);
    }

    public void guestFuelling() {
        post("guest_fuelling", true);
    }

    public void linkedinSignIn() {
        post("linkedin_sign_in", true);
    }

    /**
     * The event name "nlidlogin" is all lower case with no underscores, unlike the snake_case
     * names elsewhere.
     */
    public void NLIDLogin() {
        post("nlidlogin", true);
    }

    public void nonLoggedInRegisterBtn() {
        post("non_logged_in_register_btn", true);
    }

    /**
     * Same "card_type" key as acctAddCardDone, but under a different event name.
     */
    public void paymentCardAdded(String cardType) {
        post("payment_card_added", true, "card_type", cardType);
    }

    public void twitterSignIn() {
        post("twitter_sign_in", true);
    }

    /**
     * keysAndValues alternates key, value, key, value. Each key must be a String, or the cast
     * below throws ClassCastException.
     */
    private static void post(String event, boolean send, Object... keysAndValues) {
        // Returning before the Bundle is created means a false flag allocates nothing and never
        // reaches the init check.
        if (!send) {
            return;
        }
        Bundle params = new Bundle();
        // The condition i + 1 < length keeps only complete pairs. With five entries the loop runs
        // for i = 0 and 2 and stops at 4, so a trailing key without a value is left out instead of
        // being read past the end of the array.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            // putString replaces an earlier entry with the same key, so a repeated key keeps only
            // its last value. String.valueOf turns null into "null" and numbers into their decimal
            // text.
            params.putString((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        // Goes through the public logEvent, so the init check also applies to events built here.
        logEvent(event, params);
    }
}
