/*
 * Checks the FAQ and survey adapters inside a plain AppCompatActivity, with a bare Application, so
 * that none of the app's own startup runs. The show helper lays an adapter out in a RecyclerView
 * so that its rows exist. The FAQ test checks that the JSON asset and two string arrays agree by
 * index and that a row tap reports that row's position and title. The survey test checks that a
 * rating reports the row's position and star count, and that rebinding a reused row shows its own
 * question's stars.
 */
package com.obrelia.mpl.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.faq.FaqCategoryDetails;
import com.obrelia.mpl.model.survey.Survey;
import com.obrelia.mpl.views.CustomRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the FAQ and feedback lists that the help screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpListsTest {

    /**
     * The screen that hosts each list; it is rebuilt before every test.
     */
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // AppCompat views need an AppCompat theme, and the bare Application has none, so the theme
        // is set before the activity is built.
        RuntimeEnvironment.getApplication().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** The adapter's rows, laid out in a list on the screen. */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The list becomes the screen's content and the main looper runs, so a layout pass binds
        // the rows; before that, getChildAt returns null.
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void theFaqFileHoldsTheCategoriesOfTheArraysAndATapOpensTheFileCategoryOfThatRow() throws Exception {
        // As the FAQ-from-assets screen reads them: the file named by path_to_faq_json, and the
        // names and numbers of the arrays, which must line up by index with the file.
        Resources resources = activity.getResources();
        // The asset path itself comes from a string resource, so the test reads the same file that
        // the screen reads.
        FaqCategoryDetails details = new Gson().fromJson(new InputStreamReader(
                activity.getAssets().open(resources.getString(R.string.path_to_faq_json))), FaqCategoryDetails.class);
        List<String> names = Arrays.asList(resources.getStringArray(R.array.faq_category_list));
        List<String> numbers = Arrays.asList(resources.getStringArray(R.array.faq_number_list));
        // One category in the file for each name in the array, in the same order.
        assertEquals(names.size(), details.getResponseData().size());
        for (int i = 0; i < names.size(); i++) {
            assertEquals(names.get(i), details.getResponseData().get(i).getCategoryName());
            // Each entry of the numbers array is the count of that category's questions, written
            // as text.
            assertEquals(numbers.get(i), String.valueOf(details.getResponseData().get(i).getFaqSubList().size()));
        }

        FaqAssetsAdapter adapter = new FaqAssetsAdapter(activity, names, numbers, details);
        List<String> tapped = new ArrayList<>();
        // Records each tap as its position and title, for example "2" followed by the third name.
        adapter.setCategorySelectListener((position, title) -> tapped.add(position + " " + title));
        RecyclerView list = show(adapter);
        // The third row, so that a mix-up between position and index would show.
        View row = list.getChildAt(2);
        assertEquals(names.get(2), ((TextView) row.findViewById(R.id.row_title)).getText().toString());
        assertEquals(numbers.get(2), ((TextView) row.findViewById(R.id.row_action)).getText().toString());
        row.performClick();
        assertEquals(Arrays.asList("2 " + names.get(2)), tapped);
    }

    @Test
    public void aRatedQuestionTellsItsPositionInTheListAndTheStars() {
        // Two questions with only an id and the question text set.
        List<Survey> surveys = Arrays.asList(
                new Gson().fromJson("{\"id\":\"1\",\"question\":\"How easy was it to pay?\"}", Survey.class),
                new Gson().fromJson("{\"id\":\"2\",\"question\":\"How satisfied are you?\"}", Survey.class));
        SurveyRatingAdapter adapter = new SurveyRatingAdapter(activity, surveys);
        List<int[]> ratings = new ArrayList<>();
        // Records each change as a pair of the reported id and the number of stars.
        adapter.setRatingChangeListener((objectId, rating) -> ratings.add(new int[]{objectId, rating}));
        RecyclerView list = show(adapter);
        View row = list.getChildAt(1);
        assertEquals("How satisfied are you?", ((TextView) row.findViewById(R.id.survey_question)).getText().toString());

        CustomRatingBar stars = row.findViewById(R.id.survey_rating);
        // The fourth star is child 3, so a tap there rates 4.
        stars.getChildAt(3).performClick();
        // The feedback form indexes its answers by the position: the second question, four stars.
        assertEquals(1, ratings.get(0)[0]);
        assertEquals(4, ratings.get(0)[1]);

        // Scrolled away, the row is bound to the unrated first question: no stars.
        SurveyRatingAdapter.QuestionHolder holder = (SurveyRatingAdapter.QuestionHolder) list.getChildViewHolder(row);
        adapter.onBindViewHolder(holder, 0);
        // If the first star is off, no star is lit.
        assertEquals(R.drawable.uiutils_star_off, shadowOf(((ImageView) stars.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Bound back to the second question, it shows its four stars again.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(R.drawable.uiutils_star_on, shadowOf(((ImageView) stars.getChildAt(3)).getDrawable()).getCreatedFromResId());
        // Star 4 on and star 5 off, so exactly four are shown.
        assertEquals(R.drawable.uiutils_star_off, shadowOf(((ImageView) stars.getChildAt(4)).getDrawable()).getCreatedFromResId());
    }
}
