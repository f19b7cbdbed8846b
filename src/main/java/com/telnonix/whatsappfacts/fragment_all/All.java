/*
 * Builds the All page: a pager whose adapter inflates one page per fact on demand, reading each
 * fact from MainActivity.commonStuff at page index plus one. The next and prev buttons step the
 * pager. On the first creation after a launch flagged by CommonStuff.justLaunched, the pager jumps
 * once to MainActivity.position_receiver_by_notify. Every view lives in a static field rewritten
 * by each onCreateView, so readers always reach the latest view.
 */
package com.telnonix.whatsappfacts.fragment_all;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonix.whatsappfacts.CommonStuff;
import com.telnonix.whatsappfacts.R;
import com.telnonix.whatsappfacts.main.MainActivity;

/**
 * Page 0: one page per fact over a background image, with next and prev buttons. The views are
 * static so the activity and the dialogs can reach them.
 */
public class All extends Fragment implements View.OnClickListener {

    public static ViewPager viewPager;
    public static ImageView bg_imageView;
    public static View next, prev;
    public static FrameLayout frameLayout;
    /**
     * Set by FontSelectionDialog; pages built later take it too.
     */
    public static Typeface typeface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        frameLayout = (FrameLayout) inflater.inflate(R.layout.fragment_all, container, false);
        bg_imageView = frameLayout.findViewById(R.id.bg_image);
        viewPager = frameLayout.findViewById(R.id.facts_pager);
        next = frameLayout.findViewById(R.id.next);
        prev = frameLayout.findViewById(R.id.prev);
        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        viewPager.setAdapter(new FactsAdapter());
        // Started from the notification, the first page is the notified fact.
        if (CommonStuff.justLaunched) {
            // Cleared first, so a later re-creation of the fragment keeps its own page.
            CommonStuff.justLaunched = false;
            // Comes after setAdapter because ViewPager ignores setCurrentItem without an adapter;
            // the page listener is not registered yet, so this jump does not trigger it.
            viewPager.setCurrentItem(MainActivity.position_receiver_by_notify);
        }
        // ShareDialog hides next and prev for its capture; moving to another fact shows them.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                next.setVisibility(View.VISIBLE);
                prev.setVisibility(View.VISIBLE);
            }
        });
        return frameLayout;
    }

    @Override
    public void onClick(View v) {
        // next adds 1 and prev subtracts 1; ViewPager clamps the index, so prev on page 0 stays on
        // page 0.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + (v == next ? 1 : -1), true);
    }

    class FactsAdapter extends PagerAdapter {
        /**
         * Read once when the adapter is built; the facts database is opened read-only.
         */
        int count = MainActivity.commonStuff.getRowCount();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(container.getContext()).inflate(R.layout.single_row_dialog, container, false);
            // Pages are zero-based and _id is 1-based: page 0 shows row 1.
            String[] data = MainActivity.commonStuff.getData(position + 1);
            ((TextView) page.findViewById(R.id.numbering_tv)).setText(data[0]);
            TextView message = page.findViewById(R.id.message_tv);
            message.setText(data[1]);
            // Before any font pick, the layout's own font stays.
            if (typeface != null) {
                message.setTypeface(typeface);
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropped pages are rebuilt by instantiateItem when the pager needs them again.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself serves as the page's key object.
            return view == object;
        }
    }
}
