/*
 * Adapts two parallel string lists into ListView rows of the item_tv layout, filling row i from
 * index i of time and of event. ListAdapter passes in empty lists and fills these same list
 * objects from match data before any row is drawn.
 */
package com.torvolia.jadwaltv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvolia.jadwaltv.R;

import java.util.ArrayList;

/**
 * One row per index of the two lists: the time, then the programme shown at it.
 */
public class ListTvAdapter extends BaseAdapter {

    Context context;
    /**
     * Package-private so ListAdapter can add to them. Both lists must stay the same length, since
     * getCount counts time while getView reads both lists at each index.
     */
    ArrayList<String> time;
    ArrayList<String> event;

    public ListTvAdapter(Context context, ArrayList<String> time, ArrayList<String> event) {
        this.context = context;
        this.time = time;
        this.event = event;
    }

    @Override
    public int getCount() {
        return time.size();
    }

    @Override
    public Object getItem(int position) {
        return event.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row keeps its inflated layout, and only its two texts are set again below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tv, parent, false);
        }
        ((TextView) view.findViewById(R.id.tvTime)).setText(time.get(position));
        ((TextView) view.findViewById(R.id.tvEvent)).setText(event.get(position));
        return view;
    }
}
