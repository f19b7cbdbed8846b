/*
 * Row position indexes families for both the row's preview font and the pick; position 2 is
 * "monospace". A pick stores the typeface in All.typeface for pages built later, sets it on the
 * message text of each page the pager holds now, then closes.
 */
package com.telnonix.whatsappfacts.fragment_all;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonix.whatsappfacts.R;

/**
 * Lists the system's font families, each row in its own font; a pick sets it on the fact text.
 */
public class FontSelectionDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    static final String[] families = {"sans-serif", "serif", "monospace", "sans-serif-condensed", "sans-serif-light"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Font Selection");
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, families) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // Set on every call because recycled rows would otherwise keep another family's
                // font.
                row.setTypeface(Typeface.create(families[position], Typeface.NORMAL));
                return row;
            }
        });
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        All.typeface = Typeface.create(families[position], Typeface.NORMAL);
        // Only pages already instantiated are children; the rest take All.typeface when the
        // adapter builds them.
        for (int i = 0; i < All.viewPager.getChildCount(); i++) {
            ((TextView) All.viewPager.getChildAt(i).findViewById(R.id.message_tv)).setTypeface(All.typeface);
        }
        dismiss();
    }
}
