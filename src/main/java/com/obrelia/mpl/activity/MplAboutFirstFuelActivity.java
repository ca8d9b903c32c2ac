/*
 * Shows a vertical list of about-the-company sections built in code from localized strings.
 * onCreate binds the views and creates the adapter before building the list and handing it over,
 * since setItems needs the adapter that setupViews makes. The header title and back button are set
 * in every onResume, and the back button hides the keyboard and then behaves like the system back
 * key.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.AboutFirstFuelAdapter;
import com.obrelia.mpl.model.helpsection.AboutFirstFuelModel;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class MplAboutFirstFuelActivity extends MplCoreActivity implements View.OnClickListener,
        AboutFirstFuelAdapter.OnItemClickListener {

    private TextView headerText;
    private ImageButton backButton;
    private AboutFirstFuelAdapter adapter = null;
    private List<AboutFirstFuelModel> items = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context before attaching it means the string lookups below go through
        // the wrapped context.
        Context newContext = Sydalio.wrap(newBase);
        super.attachBaseContext(newContext);
    }

    private void setupViews() {
        headerText = (TextView) findViewById(R.id.header_text);
        backButton = (ImageButton) findViewById(R.id.header_back_btn);
        RecyclerView aboutFirstFuelList = (RecyclerView) findViewById(R.id.about_firstfuel_list);
        // Vertical and not reversed, so sections appear top to bottom in the order populateItems
        // adds them.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        aboutFirstFuelList.setLayoutManager(linearLayoutManager);
        adapter = new AboutFirstFuelAdapter(getApplicationContext());
        aboutFirstFuelList.setAdapter(adapter);
        // The item click listener is registered through a static method of the adapter class, not
        // on the adapter instance created above.
        AboutFirstFuelAdapter.setItemClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Builds five sections in a fixed order; each has its own heading string but the same
     * description and the same learn-more link, and only the first starts with isSelected true.
     * Each call replaces the list rather than appending to it.
     */
    private void populateItems() {
        items = new ArrayList<>();
        AboutFirstFuelModel model = new AboutFirstFuelModel();
        model.setAboutFirstFuelHistory(Sydalio.getStringNoDefaultValue(getResources(), R.string.our_history_txt));
        model.setAboutFirstFueldescription(Sydalio.getStringNoDefaultValue
                (getResources(), R.string.about_firstfuel));
        model.setLearnMore(Sydalio.getStringNoDefaultValue(getResources(), R.string.country_learn_more_link));
        model.setIsSelected(true);
        items.add(model);

        model = new AboutFirstFuelModel();
        model.setAboutFirstFuelHistory(Sydalio.getStringNoDefaultValue(getResources(), R.string.community_support_txt));
        model.setAboutFirstFueldescription(Sydalio.getStringNoDefaultValue
                (getResources(), R.string.about_firstfuel));
        model.setLearnMore(Sydalio.getStringNoDefaultValue(getResources(), R.string.country_learn_more_link));
        model.setIsSelected(false);
        items.add(model);

        model = new AboutFirstFuelModel();
        model.setAboutFirstFuelHistory(Sydalio.getStringNoDefaultValue(getResources(), R.string.env_perf_txt));
        model.setAboutFirstFueldescription(Sydalio.getStringNoDefaultValue
                (getResources(), R.string.about_firstfuel));
        model.setLearnMore(Sydalio.getStringNoDefaultValue(getResources(), R.string.country_learn_more_link));
        model.setIsSelected(false);
        items.add(model);

        model = new AboutFirstFuelModel();
        model.setAboutFirstFuelHistory(Sydalio.getStringNoDefaultValue(getResources(), R.string.Careers_workforce));
        model.setAboutFirstFueldescription(Sydalio.getStringNoDefaultValue
                (getResources(), R.string.about_firstfuel));
        model.setLearnMore(Sydalio.getStringNoDefaultValue(getResources(), R.string.country_learn_more_link));
        model.setIsSelected(false);
        items.add(model);

        model = new AboutFirstFuelModel();
        model.setAboutFirstFuelHistory(Sydalio.getStringNoDefaultValue
                (getResources(), R.string.innovative_partnerships_txt));
        model.setAboutFirstFueldescription(Sydalio.getStringNoDefaultValue
                (getResources(), R.string.about_firstfuel));
        model.setLearnMore(Sydalio.getStringNoDefaultValue(getResources(), R.string.country_learn_more_link));
        model.setIsSelected(false);
        items.add(model);

    }

    @Override
    public void onClick(View v) {
        // Only the back button has this listener; it hides the keyboard before delegating to
        // onBackPressed.
        if (v.getId() == R.id.header_back_btn) {
            UiUtils.hideKeyboard(this, backButton);
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(View v, int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_firstfuel_lyt);
        setupViews();
        populateItems();
        // Must follow populateItems, which is what makes items non-null.
        adapter.setItems(items);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so the back button and title are in place each time the screen
        // returns to the foreground.
        backButton.setVisibility(View.VISIBLE);
        String stringToLocalize = Sydalio.getStringNoDefaultValue(this.getResources(), R.string.about_firstfuel_title);
        Sydalio.setText(headerText, stringToLocalize);
    }
}
