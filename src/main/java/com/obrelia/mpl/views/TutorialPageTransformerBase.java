package com.obrelia.mpl.views;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Base of the tutorial's page animations. For each page on screen it hands the subclass the
 * page's index and its offset from the settled position: 0 when settled, between -1 and 0 while it
 * leaves to the left (the user swipes to the next page), between 0 and 1 while it moves right.
 */
public abstract class TutorialPageTransformerBase implements ViewPager.PageTransformer {

    @Override
    public final void transformPage(View page, float position) {
        ViewPager pager = page.getParent() instanceof ViewPager ? (ViewPager) page.getParent() : null;
        int stride = page.getWidth() + (pager != null ? pager.getPageMargin() : 0);
        int left = page.getLeft() - (pager != null ? pager.getPaddingLeft() : 0);
        // Pages are laid out side by side, so the left edge tells the page's index.
        int index = stride > 0 ? Math.round(left / (float) stride) : 0;
        transformPage(page, index, position);
    }

    /**
     * @param position       the page's index in the adapter
     * @param positionOffset the page's offset from the settled position, from -1 to 1
     */
    protected abstract void transformPage(View view, int position, float positionOffset);

    /**
     * True while some of the page is on screen.
     */
    public static boolean isOnScreen(float positionOffset) {
        return positionOffset > -1f && positionOffset < 1f;
    }

    public static boolean isScrollingLeft(float positionOffset) {
        return positionOffset < 0f && positionOffset > -1f;
    }

    public static boolean isScrollingRight(float positionOffset) {
        return positionOffset > 0f && positionOffset < 1f;
    }
}
