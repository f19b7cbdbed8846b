/*
 * Binds the list to MainActivity.arrayList through a static adapter, and routes every touch on the
 * list through one GestureDetector. Both gestures find the row under the touch point with
 * quoteUnder and act on its text. A delete removes the row from favourites.db, then starts
 * MainActivity.GettingFavString to reload the list.
 */
package com.telnonix.whatsappfacts.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonix.whatsappfacts.R;

/**
 * Page 1: the favourites that GettingFavString loads into MainActivity.arrayList. A single tap
 * shares a fact as text, a double tap deletes it.
 */
public class Favourites extends Fragment {

    public static TextView textView;
    public static ArrayAdapter<String> adapter;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favourites, container, false);
        textView = v.findViewById(R.id.fav_hint);
        listView = v.findViewById(R.id.fav_list);
        // ArrayAdapter uses the given List itself, so the adapter reflects changes to
        // MainActivity.arrayList once notified.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, MainActivity.arrayList);
        listView.setAdapter(adapter);

        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                String quote = quoteUnder(e);
                if (quote != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, quote);
                    startActivity(Intent.createChooser(intent, "Share Text"));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                String quote = quoteUnder(e);
                if (quote != null) {
                    // Removes every stored row with this text, not just the tapped one.
                    MainActivity.commonStuff.deleteFav(quote);
                    new MainActivity.GettingFavString().execute();
                }
                return true;
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        return v;
    }

    String quoteUnder(MotionEvent e) {
        // The event's coordinates are relative to the list, as pointToPosition expects. A touch
        // below the last row gives INVALID_POSITION, so the result is null and neither gesture
        // acts.
        int position = listView.pointToPosition((int) e.getX(), (int) e.getY());
        return position == ListView.INVALID_POSITION ? null : adapter.getItem(position);
    }
}
