/*
 * Shows the match schedule of one round as a list of date headers, each followed by that date's
 * matches. onViewCreated reads the competition id and round name from the arguments set by
 * newInstance. It then loads the stored bearer token with getToken and calls loadData, which sends
 * a GET request through the AppController queue. The response callback flattens the "list" array
 * into schedules and hands it to buildList; an empty list, a parse failure or a network error
 * instead sets error and calls buildError. The refresh button and the swipe gesture both call
 * loadData again, reusing the id, round and token read once at creation.
 */
package com.torvolia.jadwaltv.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvolia.jadwaltv.R;
import com.torvolia.jadwaltv.adapter.ScheduleDetailAdapter;
import com.torvolia.jadwaltv.util.AppController;
import com.torvolia.jadwaltv.util.Schedule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentByRound extends Fragment {

    RecyclerView recyclerView;
    ProgressBar progBar;
    TextView tvEmpty;
    SwipeRefreshLayout refreshLayout;
    RelativeLayout relError;
    ImageView btnRefresh;

    /**
     * Flat row list for ScheduleDetailAdapter, where each date header row is followed by the match
     * rows of that date.
     */
    ArrayList<Schedule> schedules = new ArrayList<>();
    String url = "https://football-api.example/v1/football/details?id=";
    /**
     * Set in onViewCreated; round already has its spaces escaped, so it can be appended to the URL
     * as it is.
     */
    String id,round,token;
    /**
     * Chooses buildError's message: 0 means the server returned no dates, 1 means a parse or
     * network failure.
     */
    int error;

    /**
     * Stores id and round under the keys onViewCreated reads back; the fragment needs both to
     * build its request URL.
     */
    public static FragmentByRound newInstance(String id,String round){
        FragmentByRound fragmentByRound = new FragmentByRound();
        Bundle bundle = new Bundle();
        bundle.putString("id",id);
        bundle.putString("round",round);
        fragmentByRound.setArguments(bundle);
        return fragmentByRound;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_main2,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rcView);
        progBar = view.findViewById(R.id.progBar);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        relError = view.findViewById(R.id.relError);
        btnRefresh = view.findViewById(R.id.btnRefresh);
        refreshLayout = view.findViewById(R.id.refreshView);
        // Without the arguments from newInstance, this line or the replace below throws a
        // NullPointerException.
        id = getArguments().getString("id");
        round = getArguments().getString("round");
        // spaces in the round name are escaped for the query string
        round = round.replace(" ","%20");
        // The token must be read before the first loadData so that the request header carries it.
        getToken();
        loadData();

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    private void loadData(){
        // A new list for each request, so a swipe refresh replaces the previous rows rather than
        // adding to them, and the shown adapter keeps its rows until buildList replaces it.
        schedules = new ArrayList<>();
        // The query joins the id and the escaped round; for example, id 42 and round "Week%203"
        // give ...details?id=42&round=Week%203.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url+id+"&round="+round, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    // Expected shape is {"list":[{"date":..., "match":[{...}, ...]}, ...]}; a
                    // missing key throws JSONException and lands in the catch.
                    JSONArray array = response.getJSONArray("list");
                    Log.i("SIZE",""+array.length());
                    if(array.length() > 0){
                        // Example: two dates with 2 and 3 matches yield 7 rows, in the order
                        // header, 2 matches, header, 3 matches.
                        for (int i=0;i<array.length();i++){
                            JSONObject object = array.getJSONObject(i);
                            Schedule schedule = new Schedule();
                            schedule.date = object.getString("date");
                            // Header rows set only date and isHeader and leave every match field
                            // unset.
                            schedule.isHeader = true;
                            schedules.add(schedule);

                            JSONArray arrayMatch = object.getJSONArray("match");
                            Log.i("MATCH by Date",""+arrayMatch.length());
                            for (int k=0;k<arrayMatch.length();k++){
                                Schedule item = new Schedule();
                                item.isHeader = false;
                                item.time = arrayMatch.getJSONObject(k).getString("matchTime");
                                item.home = arrayMatch.getJSONObject(k).getString("homeTeam");
                                item.away = arrayMatch.getJSONObject(k).getString("awayTeam");
                                item.homeScore = arrayMatch.getJSONObject(k).getString("home_score");
                                item.awayScore = arrayMatch.getJSONObject(k).getString("away_score");
                                item.stade = arrayMatch.getJSONObject(k).getString("venue");
                                item.chanel = arrayMatch.getJSONObject(k).getString("listChannelName");
                                schedules.add(item);
                            }
                        }
                        // Called once, after every date is parsed, so the adapter receives the
                        // complete list.
                        buildList();
                    }else {
                        error = 0;
                        buildError();
                    }
                }catch (JSONException e){
                    // Any missing or mistyped field reports a failure; rows added before it stay
                    // in schedules but are not shown, because buildList is skipped.
                    e.printStackTrace();
                    error = 1;
                    buildError();
                }
                // Runs after either branch; buildList does not hide the progress bar itself, so
                // this line hides it on success.
                progBar.setVisibility(View.GONE);
                Log.i("DATA",response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("ERROR",String.valueOf(error.getMessage()));
                // The qualified name is needed because the callback's VolleyError parameter is
                // also named error and hides the field.
                FragmentByRound.this.error = 1;
                buildError();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> header = new HashMap<>();
                // Sends the token read by getToken as a bearer authorization header.
                header.put("Authorization","Bearer "+token);
                return header;
            }
        };
        // The initial timeout is 20000 ms with one retry; with the default backoff multiplier of
        // 1, the retry gets 20000 + 20000 × 1 = 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    private void getToken(){
        // Needs the fragment to be attached, since getActivity supplies the preferences; an absent
        // "token" key yields the empty default.
        SharedPreferences prefToken = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
                token = prefToken.getString("token","");
    }

    /**
     * Builds a new adapter over schedules on every load, stops the swipe-refresh spinner and hides
     * an earlier error.
     */
    private void buildList(){
        refreshLayout.setRefreshing(false);
        relError.setVisibility(View.GONE);
        Log.i("SIZE LIST",""+schedules.size());
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        ScheduleDetailAdapter mAdapter = new ScheduleDetailAdapter(getContext(), schedules);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Shows the error panel and stops both the swipe spinner and the progress bar, so neither
     * keeps running over the message.
     */
    private void buildError(){
        refreshLayout.setRefreshing(false);
        progBar.setVisibility(View.GONE);
        relError.setVisibility(View.VISIBLE);
        // 0 gives the "no schedule yet, refresh later" text; any other value gives the "failed to
        // load, press refresh" text.
        if(error == 0){
            tvEmpty.setText("Maaf, belum ada jadwal saat ini coba anda refresh kembali nanti");
        }else {
            tvEmpty.setText("Maaf, terjadi kesalahan memuat data, tekan tombol refresh untuk mengulangi");
        }
    }

}
