/*
 * Shows a dialog list of random facts and lets a tap on a row jump the main pager to that fact.
 * Each bound row pulls a random record from CommonStuff. A click on a row's number or message view
 * stores that number as a zero-based index in the static random_jump. The RecyclerViewTouch
 * gesture callback then reads that index to move All.viewPager and select tab 0 of
 * MainActivity.pager. The cancel button hides MainActivity.frameLayout, and the databases are
 * closed when the view is destroyed.
 */
package com.telnonix.whatsappfacts.random_button;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telnonix.whatsappfacts.CommonStuff;
import com.telnonix.whatsappfacts.R;
import com.telnonix.whatsappfacts.fragment_all.All;
import com.telnonix.whatsappfacts.main.MainActivity;

import java.util.Random;

public class RandomFacts extends Fragment implements View.OnClickListener {
    /**
     * Created in onCreateView, read by the adapter's constructor and every bind, and closed in
     * onDestroyView.
     */
    CommonStuff commonStuff;
    /**
     * Static, so it is shared by every instance; it starts at 0, is written by
     * MyViewHolder.onClick and is read by the single-tap callback.
     */
    static int random_jump;
    Button ok, cancle;
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Android Layout Components
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        cancle = v.findViewById(R.id.cancel_button);
        recyclerView = v.findViewById(R.id.recycler_view_dialog);
        commonStuff = new CommonStuff(getActivity());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // The adapter constructor calls commonStuff.getRowCount(), so commonStuff must be assigned
        // before this line.
        AdapterRecyclerView adapter = new AdapterRecyclerView(getActivity());

        //Listener Attachment
        cancle.setOnClickListener(this);

        //Adapter Attachment
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Row taps go through a GestureDetector instead of item click listeners, so single and
        // double taps reach separate callbacks.
        recyclerView.addOnItemTouchListener(new RecyclerViewTouch(getActivity(), recyclerView, new OnClickEvents() {
            @Override
            public void onOneClick(View view, int position) {
                // Ignores position and uses the index last stored by a holder click; before any
                // such click it is 0.
                All.viewPager.setCurrentItem(random_jump, true);
                MainActivity.pager.setCurrentItem(0);
            }

            @Override
            public void onTwoClicks(View view, int position) {
                // Double taps only write an empty log entry.
                android.util.Log.i("vabhi", "");
            }
        }));

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                // Cancel hides the container frame instead of removing this fragment.
                MainActivity.frameLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Closed before super so the databases are released while the fragment is still attached.
        commonStuff.closeAllDatabases();
        super.onDestroyView();
    }

    /**
     * Adapter for random_dialog Recycler_view
     */
    class AdapterRecyclerView extends RecyclerView.Adapter<AdapterRecyclerView.MyViewHolder> {
        int count;
        Random random;
        LayoutInflater inflater;
        Context context;

        public AdapterRecyclerView(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            // Fixed at construction; later changes to the row count do not change the list length.
            count = commonStuff.getRowCount();
            random = new Random();
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.single_row_dialog, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // nextInt(11980) gives 0 to 11979, so the record asked for is 2 to 11981; for example,
            // 0 requests record 2. A fresh number is drawn on every bind, so a recycled row shows
            // a different fact after scrolling.
            int random_num = random.nextInt(11980);
            String strings[] = commonStuff.getData(random_num + 2);
            // Index 0 fills the number view, whose text MyViewHolder.onClick later parses; index 1
            // fills the message view.
            holder.number.setText(strings[0]);
            holder.message.setText(strings[1]);
        }

        @Override
        public int getItemCount() {
            return count;
        }

        class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView number, message;

            public MyViewHolder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.numbering_tv);
                message = itemView.findViewById(R.id.message_tv);

                number.setOnClickListener(this);
                message.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // Converts the shown number to a zero-based page index; for example, text "15"
                // stores 14.
                random_jump = Integer.parseInt(number.getText().toString()) - 1;
            }
        }
    }

    class RecyclerViewTouch implements RecyclerView.OnItemTouchListener {

        Context context;
        GestureDetector gestureDetector;
        OnClickEvents onClickEvents;
        RecyclerView recyclerView;


        public RecyclerViewTouch(Context context, final RecyclerView recyclerView, OnClickEvents onClickEvents) {

            this.context = context;
            this.onClickEvents = onClickEvents;
            this.recyclerView = recyclerView;

            // onSingleTapConfirmed and onDoubleTap each map the event back to the row under it and
            // pass its layout position to the matching callback.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && RecyclerViewTouch.this.onClickEvents != null) {
                        RecyclerViewTouch.this.onClickEvents.onOneClick(child, recyclerView.getChildLayoutPosition(child));
                    }
                    return super.onSingleTapConfirmed(e);
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && RecyclerViewTouch.this.onClickEvents != null) {
                        RecyclerViewTouch.this.onClickEvents.onTwoClicks(child, recyclerView.getChildLayoutPosition(child));
                    }
                    return super.onDoubleTap(e);
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Events reach the detector only when they fall on a row and a callback exists.
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            if (child != null && onClickEvents != null) {
                gestureDetector.onTouchEvent(e);
            }

            // Never intercepts, so child views still receive touches and their click listeners
            // still fire.
            return false;

        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /**
     * Interface for Recycler View Clicks.
     */
    interface OnClickEvents {
        void onOneClick(View view, int position);

        void onTwoClicks(View view, int position);
    }
}
