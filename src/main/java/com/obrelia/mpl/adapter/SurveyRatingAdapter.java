package com.obrelia.mpl.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.survey.Survey;
import com.obrelia.mpl.views.CustomRatingBar;

import java.util.List;

/**
 * The questions of the feedback form, each with a row of stars; a rating tells the listener the
 * question's position and the stars given.
 */
public class SurveyRatingAdapter extends RecyclerView.Adapter<SurveyRatingAdapter.QuestionHolder> {

    /** Told each time a question is rated: its position in the list and the rating (1 to 5). */
    public interface RatingChangeListener {
        void onRatingChanged(int objectId, int rating);
    }

    private final Context context;
    private final List<Survey> surveys;
    private RatingChangeListener listener;
    // The stars given to each position, so that a recycled row shows its own question's rating.
    private final SparseIntArray ratings = new SparseIntArray();

    public SurveyRatingAdapter(Context context, List<Survey> surveys) {
        this.context = context;
        this.surveys = surveys;
    }

    public void setRatingChangeListener(RatingChangeListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public QuestionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final QuestionHolder holder = new QuestionHolder(LayoutInflater.from(context).inflate(R.layout.item_survey_rating, parent, false));
        holder.rating.setOnRatingChangeListener(new CustomRatingBar.RatingChangeListener() {
            @Override
            public void onRatingChanged(CustomRatingBar ratingBar, int oldValue, int currentValue) {
                ratings.put(holder.getAdapterPosition(), currentValue);
                if (listener != null) {
                    listener.onRatingChanged(holder.getAdapterPosition(), currentValue);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionHolder holder, int position) {
        Sydalio.setText(holder.question, surveys.get(position).getQuestion());
        holder.rating.setRating(ratings.get(position));
    }

    @Override
    public int getItemCount() {
        return surveys != null ? surveys.size() : 0;
    }

    static class QuestionHolder extends RecyclerView.ViewHolder {
        final TextView question;
        final CustomRatingBar rating;

        QuestionHolder(@NonNull View row) {
            super(row);
            question = row.findViewById(R.id.survey_question);
            rating = row.findViewById(R.id.survey_rating);
        }
    }
}
