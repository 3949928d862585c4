/*
 * Hosts a pager of round schedules for one competition, with one page per round. loadRound fetches
 * the round names and the server's selected round, stores the names in reverse order in roundList
 * and calls buildList. buildList installs FragmentRoundAdapter, so each page is a FragmentByRound
 * for that round. The arrows move the pager by one page, and the page listener keeps tvRound and
 * the arrows in step with selectedRound, which getSelectedRound rewrites and getCurrentItem
 * searches. Fewer than two rounds, a parse failure or a network error shows the error panel
 * instead, and the refresh button repeats loadRound.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.torvolia.jadwaltv.R;
import com.torvolia.jadwaltv.task.ItemJadwalBola;
import com.torvolia.jadwaltv.util.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentContainerSchedule extends Fragment {

    ViewPager viewPager;
    TextView tvRound;
    ImageView btnNext;
    ImageView btnPrev;
    ProgressBar progBar;
    TextView tvEmpty;
    RelativeLayout relError;
    ImageView btnRefresh;

    ArrayList<ItemJadwalBola> arrayList = new ArrayList<>();
    /**
     * Round names in display order; each name's index here is its page position in the pager.
     */
    ArrayList<String> roundList = new ArrayList<>();
    String URL = "https://football-api.example/v1/football/details?id=";
    /**
     * selectedRound starts as the server's pick and then follows whichever page is selected.
     */
    String id,token,selectedRound;
    /**
     * 0 selects the empty-schedule message, 1 the loading-failure message.
     */
    int error;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_byround,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.viewPager);
        tvRound = view.findViewById(R.id.tvRound);
        btnNext = view.findViewById(R.id.btnNext);
        btnPrev = view.findViewById(R.id.btnPrev);
        progBar = view.findViewById(R.id.progBar);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        relError = view.findViewById(R.id.relError);
        btnRefresh = view.findViewById(R.id.btnRefresh);

        // Read before loadRound so that the request header carries the stored token.
        getToken();
        id = getArguments().getString("id");
        loadRound();

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRound();
            }
        });
    }

    private void loadRound(){
        // Shown again on every load, including a retry from the refresh button, and hidden later
        // by buildList or buildError.
        progBar.setVisibility(View.VISIBLE);
        // A fresh list for each load, so a retry does not append the names a second time.
        roundList = new ArrayList<>();
        // Same endpoint as FragmentByRound but without a round, so the response describes the
        // competition's rounds.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL + id, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("Res", response.toString());
                try{
                    // Expected shape is {"roundDesc":{"rounds":[...], "selectedRound":"..."}}; any
                    // missing key goes to the catch.
                    JSONObject object = response.getJSONObject("roundDesc");
                    JSONArray array = object.getJSONArray("rounds");
                    selectedRound = object.getString("selectedRound");
                    // Only two or more rounds build the pager; a response with zero or one round
                    // takes the empty-schedule path.
                    if(array.length() > 1){
                        // rounds are added in reverse order of the response
                        for (int i = array.length() - 1; i >= 0; i--) {
                            // Example: rounds ["R1","R2","R3"] become roundList ["R3","R2","R1"],
                            // so the last round in the response is page 0.
                            roundList.add(array.getString(i));
                        }
                        buildList();
                    }else {
                        error = 0;
                        buildError();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    error = 1;
                    buildError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("ERROR", String.valueOf(error.getMessage()));
                // The VolleyError parameter is also named error, so the field needs the qualified
                // name.
                FragmentContainerSchedule.this.error = 1;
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
        request.setRetryPolicy(new DefaultRetryPolicy(20000,1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Returns the index of selectedRound in roundList, or 0 when the name is absent. With
     * duplicate names the last match wins, because the loop never stops early. Example: roundList
     * ["R3","R2","R1"] with selectedRound "R2" gives 1.
     */
    private int getCurrentItem(){
        int selected = 0;
        for (int i = 0; i < roundList.size(); i++) {
            String item = roundList.get(i);
            if(selectedRound.equals(item)){
                selected = i;
            }
        }
        return selected;
    }

    /**
     * Also stores the name in selectedRound, which later getCurrentItem calls search for, so it
     * must run before updateUI.
     */
    private String getSelectedRound(int position){
        selectedRound = roundList.get(position);
        return selectedRound;
    }

    /**
     * Hides next on the last page and previous on the first. INVISIBLE rather than GONE keeps the
     * arrows' space in the layout. With three rounds and selectedRound at index 2, next is hidden
     * and previous is shown.
     */
    private void updateUI(){
        if(getCurrentItem() == roundList.size() - 1){
            btnNext.setVisibility(View.INVISIBLE);
        }else {
            btnNext.setVisibility(View.VISIBLE);
        }

        if(getCurrentItem() == 0){
            btnPrev.setVisibility(View.INVISIBLE);
        }else {
            btnPrev.setVisibility(View.VISIBLE);
        }
    }

    private void buildList(){
        progBar.setVisibility(View.GONE);
        relError.setVisibility(View.GONE);
        // Creates a new adapter on every successful load; the child fragment manager ties the page
        // fragments to this fragment.
        FragmentRoundAdapter adapter = new FragmentRoundAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        btnNext.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Each arrow is hidden at its end of the list, so a
                                            // press on a visible arrow stays within 0 to
                                            // roundList.size() - 1.
                                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                                        }
                                   }
        );

        btnPrev.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                                       }
                                   }
        );

        // This listener is registered before the setCurrentItem call below, so the jump to the
        // starting page updates the label and arrows. A new pager is already on page 0 and fires
        // no onPageSelected for it, so the starting page's label and arrows are also set below.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The label is set first because getSelectedRound updates selectedRound, which
                // updateUI reads through getCurrentItem.
                tvRound.setText(getSelectedRound(position));
                updateUI();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        // Opens on the server's round; for example, selectedRound "R1" in ["R3","R2","R1"] gives
        // page 2.
        viewPager.setCurrentItem(getCurrentItem());
        tvRound.setText(getSelectedRound(viewPager.getCurrentItem()));
        updateUI();
    }

    /**
     * Reads roundList and id from the enclosing fragment each time a page is requested, so
     * getCount and getItem follow the list as it is at that moment.
     */
    class FragmentRoundAdapter extends FragmentPagerAdapter{

        public FragmentRoundAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a FragmentByRound with the competition id and the unescaped round name,
            // since FragmentByRound escapes the spaces itself.
            return FragmentByRound.newInstance(id,roundList.get(position));
        }

        @Override
        public int getCount() {
            return roundList.size();
        }
    }

    private void getToken(){
        SharedPreferences prefToken = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        token = prefToken.getString("token","");
    }

    /**
     * Hides the progress bar and shows the error panel, with the message chosen by error.
     */
    private void buildError(){
        progBar.setVisibility(View.GONE);
        relError.setVisibility(View.VISIBLE);
        if(error == 0){
            tvEmpty.setText("Maaf, belum ada jadwal saat ini coba anda refresh kembali nanti");
        }else {
            tvEmpty.setText("Maaf, terjadi kesalahan memuat data, tekan tombol refresh untuk mengulangi");
        }
    }
}
