package com.obrelia.mpl.views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Pins a header over a list: once the list is scrolled by more than the header's height, the
 * pinned header view shows and the list's own header row (found by its id) hides; back at the top
 * it is the other way round.
 */
public final class StickyHeaders {

    private final RecyclerView list;
    private int headerId = View.NO_ID;
    private View header;
    private int headerHeight;

    private StickyHeaders(RecyclerView list) {
        this.list = list;
    }

    public static StickyHeaders with(RecyclerView list) {
        return new StickyHeaders(list);
    }

    /**
     * @param headerId id of the header row inside the list's items
     * @param header   the view pinned above the list
     */
    public StickyHeaders setHeader(int headerId, View header) {
        this.headerId = headerId;
        this.header = header;
        return this;
    }

    public StickyHeaders setHeaderHeight(int dimenRes) {
        headerHeight = list.getResources().getDimensionPixelSize(dimenRes);
        return this;
    }

    public void apply() {
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                update();
            }
        });
        update();
    }

    private void update() {
        boolean pinned = list.computeVerticalScrollOffset() > headerHeight;
        if (header != null) {
            header.setVisibility(pinned ? View.VISIBLE : View.GONE);
        }
        View row = headerId != View.NO_ID ? list.findViewById(headerId) : null;
        if (row != null) {
            row.setVisibility(pinned ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
