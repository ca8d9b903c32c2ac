/*
 * Exercises the Help, Products and Tell a friend pages end to end. Each test launches the app
 * through AccountScreens, builds the MplBaseActivity shell, opens the More tab and taps the menu
 * row with the wanted title. It then drives the page and checks the intent started, the views
 * shown or the dialogs raised. The product page loads from the backend's origin and hides its
 * progress dialog at full progress. It shows the network error only when the main page fails and
 * ignores callbacks after it was left. productType is shared configuration, so tearDown restores
 * it.
 */
package com.obrelia.mpl.fragments;

import static com.obrelia.mpl.activity.AccountScreens.idle;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplFAQCategoryActivity;
import com.obrelia.mpl.activity.MplTutorialActivity;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.model.navigationdrawer.DataModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;

/** The help, product information and refer-a-friend pages, opened from the shell's More tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class HelpJobsTest {

    private MplBaseActivity shell;

    /** The configuration outlives the test: the product type goes back to this build's. */
    @After
    public void tearDown() {
        // This runs even when a test fails, so a productType of 2 or 3 set by a test never carries
        // into the next one.
        ConfigManager.set("network", "productType", "1");
    }

    /** Opens the shell, its More tab, then the More row of that title. */
    private void openFromMore(String title) throws InterruptedException {
        // The shell is rebuilt on every call, and the field keeps the latest one for tapHelpRow
        // and the assertions.
        shell = Robolectric.buildActivity(MplBaseActivity.class).setup().get();
        // The dashboard's backend answers arrive first, as for a user who waits for it.
        for (int i = 0; i < 30; i++) {
            // The sleep lets real time pass between idle() calls, thirty rounds of 50 ms or about
            // 1.5 seconds in all, so work finishing on other threads can post back before the next
            // idle().
            idle();
            Thread.sleep(50);
        }
        shell.findViewById(R.id.action_more).performClick();
        // Advancing the main looper by one second runs the work the tab tap posted, including
        // delayed posts within that second, before the menu is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView menu = shell.findViewById(R.id.extra_menu_list_view);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Rows are matched on the DataModel name; a title that matches no row clicks nothing,
            // and the test then fails when the page's views are not found.
            if (title.equals(((DataModel) menu.getAdapter().getItem(i)).getName())) {
                // performItemClick needs a row view, so one is built from the adapter rather than
                // read from the ListView's children.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps the help list's row and gives the screen or intent that it started. */
    private Intent tapHelpRow(int position) {
        RecyclerView rows = shell.findViewById(R.id.help_section_list);
        // Gives null, and so throws, if the row at that position is not laid out.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        // getNextStartedActivity removes and returns the oldest started intent not yet read, or
        // null when there is none.
        return shadowOf(shell).getNextStartedActivity();
    }

    @Test
    public void signedOutTheHelpListOpensTheTutorialAndTheFaq() throws InterruptedException {
        // Without signIn, the Help page is shown to a signed-out user.
        launchApp();
        openFromMore("Help");

        Intent tutorial = tapHelpRow(0);
        assertEquals(MplTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial is told that it was opened from Help through the from_help boolean extra.
        assertTrue(tutorial.getBooleanExtra("from_help", false));
        assertEquals(MplFAQCategoryActivity.class.getName(), tapHelpRow(1).getComponent().getClassName());
    }

    @Test
    public void theHelpListHandsTheMailToTheMailAppAndTheNumberToTheDialler() throws InterruptedException {
        launchApp();
        // A compose activity in the com.google.android.gm package is registered for ACTION_SEND
        // with any MIME type. The mail row is then expected to start that exact component.
        ResolveInfo gmail = new ResolveInfo();
        gmail.activityInfo = new ActivityInfo();
        gmail.activityInfo.packageName = "com.google.android.gm";
        gmail.activityInfo.name = "com.google.android.gm.ComposeActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), gmail);
        openFromMore("Help");

        Intent mail = tapHelpRow(2);
        assertEquals("com.google.android.gm.ComposeActivity", mail.getComponent().getClassName());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Only the presence of the app version line in the body is checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0"));

        // The dial intent is expected only after the confirmation dialog's positive button is
        // pressed and idle() has run.
        tapHelpRow(3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent call = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:08000000000", call.getDataString());
    }

    @Test
    public void withoutGmailTheMailGoesToTheMailAppAsAMailtoAddress() throws InterruptedException {
        launchApp();
        // a device with a mail app and no Gmail: an intent that no app handles throws
        ComponentName mailApp = new ComponentName("com.android.email", "Compose");
        // The mail app gets an ACTION_VIEW filter for the mailto scheme in the default category,
        // which implicit startActivity matching requires.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailApp);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        // With activity checking on, an intent the mail app cannot take makes startActivity throw.
        // The test therefore passes only if the mail row sends a mailto VIEW intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        openFromMore("Help");

        Intent mail = tapHelpRow(2);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The same body text as on the ACTION_SEND path is expected here.
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0"));
    }

    @Test
    public void theProductInformationPageShowsTheWebPageInsteadOfTheStaticOne() throws InterruptedException {
        // launchApp returns the backend whose origin the product page's URL is built from.
        BackendStandIn backend = launchApp();
        openFromMore("Products");

        WebView page = shell.findViewById(R.id.about_product);
        // The loaded URL is the backend origin followed by product-information, and the static
        // About_learn view stays hidden while the web view shows.
        assertEquals(backend.origin() + "product-information", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.isShown());
        assertFalse(shell.findViewById(R.id.About_learn).isShown());
    }

    @Test
    public void theProductInformationPageHidesItsProgressOnceLoadedForEachProductType() throws InterruptedException {
        launchApp();
        // Both product types run in one test; openFromMore builds a new shell each round, so the
        // second round does not reuse the first page.
        for (String productType : new String[]{"1", "2"}) {
            ConfigManager.set("network", "productType", productType);
            openFromMore("Products");
            WebView page = shell.findViewById(R.id.about_product);
            // A progress dialog is expected as the page starts loading; progress 100 on the
            // registered chrome client reports a finished load, after which the dialog must be
            // gone.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
            // The product type is passed as the failure message, so a failing round names its
            // type.
            assertFalse(productType, ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** The request of one of a page's images (not of the page itself, its main frame). */
    private static WebResourceRequest image(String url) {
        // A dynamic proxy implements WebResourceRequest: getUrl answers the given URL, every
        // boolean method, isForMainFrame among them, answers false, and all others return null.
        return (WebResourceRequest) Proxy.newProxyInstance(HelpJobsTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (self, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url)
                        : method.getReturnType() == boolean.class ? false : null);
    }

    @Test
    public void theProductInformationPageGivesWayToTheNetworkErrorOnlyWhenThePageItselfFails() throws InterruptedException {
        launchApp();
        openFromMore("Products");
        WebView page = shell.findViewById(R.id.about_product);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // The failing request is an image under the page URL rather than the main frame, so the
        // page must stay shown.
        client.onReceivedError(page, image(shadowOf(page).getLastLoadedUrl() + "/logo.png"), null);
        assertTrue(page.isShown());
        // The older onReceivedError overload, with an error code and the failing page URL, is
        // expected to hide the web view and raise the network error prompt.
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", shadowOf(page).getLastLoadedUrl());
        assertFalse(page.isShown());
        assertEquals(shell.getString(R.string.network_error_prompt1),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aLoadErrorOrRedirectOfTheProductInformationPageAfterItWasLeftIsDropped() throws InterruptedException {
        launchApp();
        // Product type 3 holds for this test only; tearDown puts the setting back.
        ConfigManager.set("network", "productType", "3");
        openFromMore("Products");
        WebView page = shell.findViewById(R.id.about_product);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The fragment is found by its tag before back is pressed; isAdded turning false confirms
        // it is detached before the late callbacks arrive.
        Fragment productPage = shell.getSupportFragmentManager().findFragmentByTag("MplProductInformationFragment");
        shell.onBackPressed();
        idle();
        assertFalse(productPage.isAdded());

        // After the page is left, a late error must start no screen. shouldOverrideUrlLoading must
        // return true, so the WebView does not load the redirect itself, and no activity may be
        // started.
        client.onReceivedError(page, WebViewClient.ERROR_TIMEOUT, "net::ERR_TIMED_OUT", shadowOf(page).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(page, "https://example.com/fuels"));
        assertEquals(null, shadowOf(shell).getNextStartedActivity());
    }

    @Test
    public void signedInReferAFriendSharesTheMessageWithTheStoreLink() throws InterruptedException {
        // signIn takes the backend from launchApp, so the share happens while signed in.
        signIn(launchApp());
        openFromMore("Tell a friend");

        shell.findViewById(R.id.referal_btn).performClick();
        // The share goes through a chooser whose EXTRA_INTENT is an ACTION_SEND. Its text is the
        // refer-a-friend string, one space, then the store URL string.
        Intent chooser = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(shell.getString(R.string.refer_friend_txt) + " " + shell.getString(R.string.app_play_store_url),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
