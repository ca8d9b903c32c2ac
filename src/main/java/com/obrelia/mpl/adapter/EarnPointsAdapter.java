package com.obrelia.mpl.adapter;

import android.content.Context;

import com.obrelia.mpl.model.EarnPoints;

import java.util.List;

/**
 * The "how to earn points" rows of the offers help dialog: a title and its description each.
 */
public class EarnPointsAdapter extends RowAdapter<EarnPoints> {

    public EarnPointsAdapter(Context context, List<EarnPoints> earnPoints) {
        super(context, earnPoints);
    }

    @Override
    void bind(RowHolder row, EarnPoints earnPoints) {
        row.show(earnPoints.getTitle(), earnPoints.getDescription());
    }
}
