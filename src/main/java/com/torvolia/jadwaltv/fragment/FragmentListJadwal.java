/*
 * Shows a flat list of matches for one date range, chosen by the integer "position" argument.
 * onViewCreated maps that number to a matchbydate URL with getUrl, reads the stored bearer token
 * and calls requestData, which sends a GET through the AppController queue. The callback turns
 * every match of every date group in the "list" array into an ItemJadwalBola and shows them in
 * buildList through ScheduleFootballAdapter. An empty list, a parse failure or a network error
 * sets error and calls buildError. The refresh button and the swipe gesture both repeat
 * requestData with the same URL and token.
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
import com.torvolia.jadwaltv.adapter.ScheduleFootballAdapter;
import com.torvolia.jadwaltv.task.ItemJadwalBola;
import com.torvolia.jadwaltv.util.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentListJadwal extends Fragment {

    RecyclerView recyclerView;
    ProgressBar progBar;
    TextView tvEmpty;
    RelativeLayout relError;
    ImageView btnRefresh;
    SwipeRefreshLayout refreshLayout;
    /**
     * times is the date-range number from the arguments; error is 0 for an empty result and 1 for
     * a failure, and buildError reads it.
     */
    int times,error;
    /**
     * Replaced by a new list at the start of every request and filled by the response callback.
     */
    ArrayList<ItemJadwalBola> arrayList;
    String url,token;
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

        // Bundle.getInt returns 0 when the key is absent, so a missing argument picks the
        // recent-days range.
        times = getArguments().getInt("position");
        // getUrl also assigns url itself, and storing its return value here gives the same result;
        // any number other than 0, 1 or 2 leaves url null.
        url = getUrl(times);
        // Read before the first request so that its header carries the token.
        getToken();

        requestData();
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestData();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData();
            }
        });
    }

    // 0: recent days, 1: default range, 2: upcoming days
    private String getUrl(int times){
        // Each case sets the url field and returns the same string; range words such as -3day and
        // tomorrow are passed to the server as given.
        switch (times){
            case 0:
                url = "https://football-api.example/v1/football/matchbydate?dateMin=-3day&dateMax=today";
                return "https://football-api.example/v1/football/matchbydate?dateMin=-3day&dateMax=today";
            case 1:
                url = "https://football-api.example/v1/football/matchbydate";
                return "https://football-api.example/v1/football/matchbydate";
            case 2:
                url = "https://football-api.example/v1/football/matchbydate?dateMin=tomorrow&dateMax=3day";
                return "https://football-api.example/v1/football/matchbydate?dateMin=tomorrow&dateMax=3day";
            default:
                return null;
        }
    }

    private void getToken(){
        SharedPreferences prefToken = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        token = prefToken.getString("token","");
    }

    private void requestData(){
        Log.i("URL",url+"-"+times);
        // A fresh list for each request, so a refresh replaces the rows instead of adding to them.
        arrayList = new ArrayList<>();
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("DATA-"+times,response.toString());
                try{
                    // Expected shape is {"list":[{"match":[{...}, ...]}, ...]}; only the match
                    // arrays of each group are read.
                    JSONArray array = response.getJSONArray("list");
                    if(array.length() > 0){
                        for (int i=0;i<array.length();i++){

                            JSONArray arrayMatch = array.getJSONObject(i).getJSONArray("match");
                            for (int k=0;k<arrayMatch.length();k++){
                                ItemJadwalBola itemJadwalBola = new ItemJadwalBola();

                                itemJadwalBola.id = arrayMatch.getJSONObject(k).getString("event_id");
                                itemJadwalBola.league = arrayMatch.getJSONObject(k).getString("eventName");
                                itemJadwalBola.eventFlag = arrayMatch.getJSONObject(k).getString("eventFlag");
                                itemJadwalBola.date = arrayMatch.getJSONObject(k).getString("matchDate");
                                // Removes the "WIB" text; for example, "19:30 WIB" becomes "19:30
                                // ", keeping the space.
                                itemJadwalBola.time = arrayMatch.getJSONObject(k).getString("matchTime").replace("WIB", "");
                                itemJadwalBola.homeClub = arrayMatch.getJSONObject(k).getString("homeTeam");
                                itemJadwalBola.awayClub = arrayMatch.getJSONObject(k).getString("awayTeam");
                                itemJadwalBola.homeScore = arrayMatch.getJSONObject(k).getString("home_score");
                                itemJadwalBola.awayScore = arrayMatch.getJSONObject(k).getString("away_score");
                                itemJadwalBola.chanel = arrayMatch.getJSONObject(k).getString("listChannelName");
                                // Read as an int, so a non-numeric value throws JSONException and
                                // the whole load reports a failure.
                                itemJadwalBola.isBigmatch = arrayMatch.getJSONObject(k).getInt("is_bigmatch");
                                arrayList.add(itemJadwalBola);
                            }

                            // Runs inside the date loop, so each group builds a new adapter over
                            // the growing list; with three groups, the last call shows all their
                            // matches. If every match array is empty, the list is shown empty
                            // rather than as an error.
                            buildList();
                        }
                    }else {
                        Log.i("Empty","1");
                        error = 0;
                        buildError();
                    }
                }catch (JSONException e){
                    // A missing or mistyped field in any match ends parsing here; rows shown by an
                    // earlier buildList call stay in the RecyclerView while buildError shows the
                    // failure message.
                    e.printStackTrace();
                    error = 1;
                    buildError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("ERROR",String.valueOf(error.getMessage()));
                // The parameter named error hides the field, so the qualified name is needed.
                FragmentListJadwal.this.error = 1;
                buildError();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> header = new HashMap<>();
                header.put("Authorization","Bearer "+token);
                return header;
            }
        };
        // 20000 ms timeout with one retry; the default backoff multiplier of 1 gives the retry
        // 40000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(20000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Ends both the swipe spinner and the first-load progress bar, hides any earlier error and
     * installs a new adapter over arrayList.
     */
    private void buildList(){
        refreshLayout.setRefreshing(false);
        progBar.setVisibility(View.GONE);
        relError.setVisibility(View.GONE);
        Log.i("SIZE LIST",""+arrayList.size());
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        ScheduleFootballAdapter mAdapter = new ScheduleFootballAdapter(getContext(), arrayList);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Stops both spinners and shows the error panel; 0 gives the "no schedule yet, refresh later"
     * text and any other value gives the "failed to load, press refresh" text.
     */
    private void buildError(){
        refreshLayout.setRefreshing(false);
        progBar.setVisibility(View.GONE);
        relError.setVisibility(View.VISIBLE);
        if(error == 0){
            tvEmpty.setText("Maaf, belum ada jadwal saat ini coba anda refresh kembali nanti");
        }else {
            tvEmpty.setText("Maaf, terjadi kesalahan memuat data, tekan tombol refresh untuk mengulangi");
        }
    }
}
