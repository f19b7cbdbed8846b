/*
 * Row position is the index into CommonStuff.imageIds throughout: names, row backgrounds and the
 * pick all use it, so position 1 reads "Image 2", is painted with bg1 and sets bg1. The pick
 * writes to All's static image view, so All's view must already have been created.
 */
package com.telnonix.whatsappfacts.fragment_all;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telnonix.whatsappfacts.CommonStuff;

/**
 * Lists the backgrounds of CommonStuff.imageIds, each row shown over its image; a pick sets it
 * behind the facts.
 */
public class BackgroundImage extends DialogFragment implements AdapterView.OnItemClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle("Image Selection");
        String[] names = new String[CommonStuff.imageIds.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = "Image " + (i + 1);
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Set on every call because rows are recycled through convertView and would keep
                // another row's image.
                row.setBackgroundResource(CommonStuff.imageIds[position]);
                return row;
            }
        });
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        All.bg_imageView.setImageResource(CommonStuff.imageIds[position]);
        dismiss();
    }
}
