/*
 * Binds a mixed list of Schedule entries to a RecyclerView, where each entry's isHeader flag picks
 * both its layout and the fields that are bound. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all branch on that same flag, so a holder built from the match layout is only
 * ever given a match entry. One ViewHolder class serves both layouts: findViewById returns null
 * for ids a layout lacks, so each branch of onBindViewHolder touches only its own layout's views.
 */
package com.torvolia.jadwaltv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torvolia.jadwaltv.R;
import com.torvolia.jadwaltv.util.Schedule;

import java.util.ArrayList;

/**
 * A date header row for each Schedule with isHeader, a match row for every other.
 */
public class ScheduleDetailAdapter extends RecyclerView.Adapter<ScheduleDetailAdapter.ViewHolder> {

    /**
     * The two values only need to differ. getItemViewType hands them out and onCreateViewHolder
     * maps them back to layouts.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_MATCH = 1;

    Context context;
    ArrayList<Schedule> schedules;

    public ScheduleDetailAdapter(Context context, ArrayList<Schedule> schedules) {
        this.context = context;
        this.schedules = schedules;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView reuses a holder only at positions of the same type, so a header row never
        // receives a match entry and a match row never receives a header.
        return schedules.get(position).isHeader ? TYPE_HEADER : TYPE_MATCH;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_header : R.layout.item_match;
        // Passing the parent with attachToRoot false lets the row's layout parameters resolve
        // against the RecyclerView, which adds the view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Schedule schedule = schedules.get(position);
        if (schedule.isHeader) {
            holder.tvDate.setText(schedule.date);
            // Returning here keeps header entries from reaching the match views, which are null in
            // the header layout.
            return;
        }
        holder.tvTime.setText(schedule.time);
        holder.tvHome.setText(schedule.home);
        holder.tvAway.setText(schedule.away);
        // Both scores are joined as they stand, so an unplayed match with empty scores shows " -
        // ", the form that FootballTest expects.
        holder.tvScore.setText(schedule.homeScore + " - " + schedule.awayScore);
        holder.tvStade.setText(schedule.stade);
        holder.tvChanel.setText(schedule.chanel);
    }

    @Override
    public int getItemCount() {
        return schedules.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDate, tvTime, tvHome, tvAway, tvScore, tvStade, tvChanel;

        ViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tvDate);
            tvTime = view.findViewById(R.id.tvTime);
            tvHome = view.findViewById(R.id.tvHome);
            tvAway = view.findViewById(R.id.tvAway);
            tvScore = view.findViewById(R.id.tvScore);
            tvStade = view.findViewById(R.id.tvStade);
            tvChanel = view.findViewById(R.id.tvChanel);
        }
    }
}
