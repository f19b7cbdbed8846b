/*
 * Setup order matters: setCustomTabView and setDistributeEvenly must come before setViewPager.
 * setViewPager inflates one tab per adapter page, wires each tab's click to the pager and
 * subscribes to the pager's page changes. Selection is kept as each tab's selected state by
 * select, and onDraw paints a bar under each selected tab, so the strip and the pager follow each
 * other both ways.
 */
package com.telnonix.whatsappfacts.sliding_tabs_pack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A strip with a tab per page title of a ViewPager. A tap on a tab selects its page, and an
 * indicator under the selected tab follows the pager.
 */
public class SlidingTabLayout extends LinearLayout {

    private int tabViewLayoutId, tabViewTextViewId;
    private int[] indicatorColors = {Color.BLACK};
    private boolean distributeEvenly;
    private final Paint paint = new Paint();

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw unless told it draws; without this the indicator never
        // appears.
        setWillNotDraw(false);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(final ViewPager viewPager) {
        // Each call rebuilds the tabs from scratch.
        removeAllViews();
        // The pager must already have its adapter; the loop reads its count and titles.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, this, false);
            ((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Inflating with this as parent gives LinearLayout params, so the cast holds.
                // Width 0 with weight 1 splits the strip equally, so two tabs get half each.
                LayoutParams params = (LayoutParams) tab.getLayoutParams();
                params.width = 0;
                params.weight = 1;
            }
            // Copied because the anonymous listener needs a final value.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            addView(tab);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the current page's tab before any page change arrives.
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            if (tab.isSelected()) {
                // Colors cycle by tab index: with {red, blue}, tab 2 gets red.
                paint.setColor(indicatorColors[i % indicatorColors.length]);
                // 4 dp: at density 2 that is 8 px, drawn along the strip's bottom edge across the
                // tab's width.
                int thickness = (int) (4 * getResources().getDisplayMetrics().density);
                canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), paint);
            }
        }
    }
}
