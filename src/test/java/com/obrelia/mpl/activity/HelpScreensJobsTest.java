/*
 * Drives the help screens under Robolectric at a fixed 360 by 900 dp screen: FAQ categories from
 * the backend and from a bundled file, the about list, and the rating survey with its feedback
 * form. Each test launches the app and builds a screen from an intent shaped as its opener sends
 * it. It reads what is on screen through shown and collect, which gather the text of every visible
 * TextView in tree order. The survey tests sign a customer in first; the feedback tests then read
 * back what the backend received for that customer.
 */
package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.dialogMessage;
import static com.obrelia.mpl.activity.AccountScreens.idle;
import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static com.obrelia.mpl.activity.AccountScreens.nextScreen;
import static com.obrelia.mpl.activity.AccountScreens.signIn;
import static com.obrelia.mpl.activity.AccountScreens.type;
import static com.obrelia.mpl.activity.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obrelia.mpl.R;
import com.obrelia.mpl.backend.BackendStandIn;
import com.obrelia.mpl.views.CustomRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The FAQ, about and survey screens, opened as the help list and the survey open them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class HelpScreensJobsTest {

    /**
     * Texts come in depth-first order, so index arithmetic on the list follows the on-screen
     * order.
     */
    private static List<String> shown(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * A hidden view and everything below it is skipped.
     */
    private static void collect(View view, List<String> texts) {
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view.isShown() && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * setup takes the screen to resumed; idle then lets work queued during start-up run before the
     * caller reads any views.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the FAQ list's question of that position and gives the texts the list shows then. */
    private static List<String> tapQuestion(MplFaqsActivity faqs, int position) {
        ExpandableListView questions = faqs.findViewById(R.id.categories);
        // The child at that position serves as the clicked view, and the position is also passed
        // as the id; this matches rows only while the list shows from its first row.
        questions.performItemClick(questions.getChildAt(position), position, position);
        idle();
        return shown(faqs);
    }

    @Test
    public void theFaqCategoriesOfTheBackendOpenTheirQuestionsAndATapShowsTheAnswer() {
        launchApp();
        // A null intent builds the screen with no extras, as the help list opens it.
        MplFAQCategoryActivity categories = open(MplFAQCategoryActivity.class, null);
        RecyclerView rows = categories.findViewById(R.id.faq_category_list);
        // Waits for the backend's two categories to be bound as rows.
        waitFor(() -> rows.getChildCount() == 2);
        assertTrue(shown(categories).contains("Your account"));

        rows.getChildAt(0).performClick();
        Intent list = nextScreen(categories);
        // The tapped row's category is passed on as FAQ_CATEGORY_TYPE.
        assertEquals("Paying at the pump", list.getStringExtra("FAQ_CATEGORY_TYPE"));
        MplFaqsActivity faqs = open(MplFaqsActivity.class, list);
        assertTrue(shown(faqs).contains("Why is an amount held on my card?"));
        // Tapping position 1 expands that question, and its answer text becomes visible.
        assertTrue(tapQuestion(faqs, 1).contains("The pre-authorised amount is held while you fuel; only what you fuel is charged and the rest is released."));
    }

    @Test
    public void theFaqFromTheAppsFileOpensTheQuestionsOfTheTappedCategory() {
        launchApp();
        MplFAQFromAssetsActivity categories = open(MplFAQFromAssetsActivity.class, null);
        RecyclerView rows = categories.findViewById(R.id.faq_category_list);

        // No wait is needed here, because the rows from the bundled file are present as soon as
        // the screen opens.
        rows.getChildAt(0).performClick();
        MplFaqsActivity faqs = open(MplFaqsActivity.class, nextScreen(categories));
        assertTrue(shown(faqs).contains("Getting started"));
        assertTrue(tapQuestion(faqs, 0).contains("Tap Register on the home screen, enter your name, e-mail address and a password, and accept the terms and conditions."));
    }

    @Test
    public void theAboutPageOpensTheTappedSectionAndItsLinkGoesToTheBrowser() {
        launchApp();
        MplAboutFirstFuelActivity about = open(MplAboutFirstFuelActivity.class, null);
        RecyclerView sections = about.findViewById(R.id.about_firstfuel_list);
        // All five sections fit as children at this screen height.
        assertEquals(5, sections.getChildCount());

        sections.getChildAt(1).performClick();
        idle();
        View second = sections.getChildAt(1);
        // The tapped section's body must come directly after its title in visible order.
        assertTrue(shown(about).indexOf("Community support") + 1 == shown(about).indexOf(about.getString(R.string.about_firstfuel)));
        second.findViewById(R.id.row_action).performClick();
        // The link's intent is looked up among the activities started through the application.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/learn-more", browser.getDataString());
    }

    /** The survey as the help list opens it, rated with that many stars, then its Yes tapped. */
    private static MplSurveyThankActivity rateAndSayYes(int stars) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MplSurveyThankActivity.class);
        intent.putExtra("from_help_section", true);
        MplSurveyThankActivity survey = open(MplSurveyThankActivity.class, intent);
        ((CustomRatingBar) survey.findViewById(R.id.ratingBar)).getChildAt(stars - 1).performClick();
        idle();
        survey.findViewById(R.id.btnYes).performClick();
        idle();
        return survey;
    }

    @Test
    public void aHighRatingThanksTheCustomerByNameAndHandsTheStoreLinkToTheHost() {
        signIn(launchApp());
        MplSurveyThankActivity survey = rateAndSayYes(5);
        // opened before the dashboard has loaded the customer, the survey loads the name itself
        waitFor(() -> shown(survey).contains("Thank you, Ann Lee! Would you rate the app in the store?"));

        // With a high rating, the store link is started as a VIEW intent for the host to handle.
        Intent store = shadowOf(survey).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.obrelia.mpl", store.getDataString());
    }

    /** The feedback form as the low rating opens it, with the backend's questions shown. */
    private static MplMoreFeedbackActivity openFeedbackForm(MplSurveyThankActivity survey) {
        Intent form = shadowOf(survey).getNextStartedActivity();
        assertEquals(MplMoreFeedbackActivity.class.getName(), form.getComponent().getClassName());
        MplMoreFeedbackActivity feedback = open(MplMoreFeedbackActivity.class, form);
        RecyclerView questions = feedback.findViewById(R.id.detail_feedback_list);
        // The form asks the backend for the questions half a second after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits for the backend's two questions to be bound.
        waitFor(() -> questions.getChildCount() == 2);
        return feedback;
    }

    @Test
    public void theFeedbackCommentTakesPlainTextUpTo140CharactersAndAnUnratedFormSendsNothing() {
        BackendStandIn backend = launchApp();
        String customer = signIn(backend);
        MplMoreFeedbackActivity feedback = openFeedbackForm(rateAndSayYes(1));
        TextView comment = feedback.findViewById(R.id.edit_comment);

        // Input containing a non-ASCII letter is refused whole, leaving the field empty.
        type(feedback, R.id.edit_comment, "caf\u00e9");
        assertEquals("", comment.getText().toString());
        // 141 copies of a, built from a zero-filled char array; the field keeps only 140.
        type(feedback, R.id.edit_comment, new String(new char[141]).replace('\0', 'a'));
        assertEquals(140, comment.length());

        // With no question rated, done still shows the success message, but the backend records no
        // survey.
        feedback.findViewById(R.id.edit_payment_done_btn).performClick();
        assertEquals(feedback.getString(R.string.improve_app_success_prompt_subtitle), dialogMessage());
        assertNull(backend.survey(customer));
    }

    @Test
    public void aLowRatingOpensTheFeedbackFormWhichSendsTheRatingsAndCommentToTheBackend() {
        BackendStandIn backend = launchApp();
        String customer = signIn(backend);
        MplSurveyThankActivity survey = rateAndSayYes(2);
        MplMoreFeedbackActivity feedback = openFeedbackForm(survey);
        assertTrue(survey.isFinishing());
        RecyclerView questions = feedback.findViewById(R.id.detail_feedback_list);
        ((CustomRatingBar) questions.getChildAt(1).findViewById(R.id.survey_rating)).getChildAt(2).performClick();
        type(feedback, R.id.edit_comment, "The pump did not start.");
        feedback.findViewById(R.id.edit_payment_done_btn).performClick();

        waitFor(() -> backend.survey(customer) != null);
        JsonObject sent = backend.survey(customer);
        assertEquals("The pump did not start.", sent.get("comment").getAsString());
        // primaryRating is the 2 stars given on the survey screen.
        assertEquals("2", sent.get("primaryRating").getAsString());
        assertEquals("0", sent.getAsJsonArray("detailRating").get(0).getAsJsonObject().get("rating").getAsString());
        assertEquals("3", sent.getAsJsonArray("detailRating").get(1).getAsJsonObject().get("rating").getAsString());
        assertEquals(feedback.getString(R.string.improve_app_success_prompt_subtitle), dialogMessage());
    }
}
