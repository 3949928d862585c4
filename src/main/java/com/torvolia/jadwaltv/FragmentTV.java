/*
 * Shows one TV channel's schedule as a list, read from the HTML table at the page URL passed in
 * the "link" argument. onCreateView binds the views, picks a streaming address from the activity
 * title and starts getScheduleTv, which fetches the page with Volley and parses it with Jsoup. On
 * success the time and event lists feed a ListTvAdapter. On failure buildError shows the error
 * panel, and its refresh button runs getScheduleTv again. Only the four channels that get a
 * streaming address also get the streaming menu item, which opens StreamingActivity.
 */
package com.torvolia.jadwaltv;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.torvolia.jadwaltv.adapter.ListAdapter;
import com.torvolia.jadwaltv.adapter.ListTvAdapter;
import com.torvolia.jadwaltv.task.ItemJadwalBola;
import com.torvolia.jadwaltv.util.AppController;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class FragmentTV extends Fragment {

    public ProgressBar progBar;
    public TextView tvEmpty;
    public ListView lv;
    public RelativeLayout relError;
    public ImageView btnRefresh;
    /**
     * Streaming page for the current channel; it stays null unless the activity title matches one
     * of the four channels below.
     */
    String streaming;

    public ArrayList<ItemJadwalBola> arrayBola;
    public ArrayList<String> time;
    public ArrayList<String> event;

    InterstitialAd inter;

    String LOG_TAG="AdJadwalTv";

    String link;
    String title="";

    /**
     * Selects the message in buildError: 0 means the page loaded but held no schedule rows, 1
     * means the request itself failed.
     */
    int error;

    ArrayList<ItemJadwalBola> array=new ArrayList<ItemJadwalBola>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.layout_main2,null);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called, so the streaming item would not appear.
        setHasOptionsMenu(true);
        lv=view.findViewById(R.id.lv);
        progBar=view.findViewById(R.id.progBar);
        tvEmpty=view.findViewById(R.id.tvEmpty);
        relError=view.findViewById(R.id.relError);
        btnRefresh=view.findViewById(R.id.btnRefresh);


        Bundle arg=getArguments();
        // The page URL that MainActivity.selectItem puts in the arguments; every fetch in
        // getScheduleTv uses it.
        link=arg.getString("link");

        // The title was set by MainActivity from the selected menu entry, so it names the channel
        // and decides both the streaming address and whether the menu is shown.
        title=getActivity().getTitle().toString();
        Log.i("CHANEL",title);

        if (title.equals("RCTI")){
            streaming="https://putaranbola.com/streaming/view?ch=rcti";
        } else if (title.equals("GLOBAL TV")){
            streaming="https://putaranbola.com/streaming/view?ch=gtv";
        } else if (title.equals("MNC TV")){
            streaming="https://putaranbola.com/streaming/view?ch=mnctv";
        } else if (title.equals("INEWS")){
            streaming=" https://putaranbola.com/streaming/view?ch=inews";
        }

        getScheduleTv();

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                relError.setVisibility(View.GONE);
                getScheduleTv();
            }
        });



        return view;
    }



    /**
     * Shows the spinner and fetches the schedule page. The time and event lists are created anew
     * on each call, so pressing refresh replaces the rows instead of appending duplicates.
     */
    private void getScheduleTv() {
        progBar.setVisibility(View.VISIBLE);
        time=new ArrayList<>();
        event=new ArrayList<>();
        StringRequest request=new StringRequest(Request.Method.GET, link, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Document doc=Jsoup.parse(response);
                Elements el=doc.select("table");
                if (el!=null) {
                    Elements els = el.select("tr");
                    // One row or none means there is only a header or nothing at all, so this
                    // counts as an empty schedule (error 0).
                    if (els.size()>1) {

                        // first row is the table header
                        for (int i = 1; i < els.size(); i++) {
                            // Repeated header rows whose first cell is "Jam" are skipped. For
                            // example, three rows (header, a "Jam" row, one match) produce a
                            // single list entry.
                            if (!els.get(i).select("td").get(0).text().equals("Jam")) {
                                // Adds a space before the time zone, so "19.00WIB" becomes "19.00
                                // WIB".
                                time.add(els.get(i).select("td").get(0).text().replace("WIB", " WIB"));
                                event.add(els.get(i).select("td").get(1).text());
                            }
                        }

                        ListTvAdapter adapter = new ListTvAdapter(getActivity(), time, event);
                        lv.setAdapter(adapter);

                        progBar.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);

                    } else {
                        error = 0;
                        buildError();
                    }
                } else {
                    error = 0;
                    buildError();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                error=1;
                buildError();
            }
        });
        // Allows 20 seconds per attempt, with Volley's default retry count and backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go through the shared application queue, and the listeners above run once the
        // response arrives.
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Hides the spinner and shows the error panel with its refresh button, choosing the text from
     * the error field set just before the call.
     */
    private void buildError(){
        progBar.setVisibility(View.GONE);
        relError.setVisibility(View.VISIBLE);
        if (error == 0) {
            tvEmpty.setText("Maaf, belum ada jadwal saat ini coba anda refresh kembali nanti");
        } else {
            tvEmpty.setText("Maaf, terjadi kesalahan memuat data, tekan tombol refresh untuk mengulangi");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // This uses the same four titles that get a streaming address in onCreateView, so the
            // item is only offered when there is a page to open.
            if (title.equals("RCTI")||title.equals("MNC TV")||title.equals("GLOBAL TV")||title.equals("INEWS")) {
                inflater.inflate(R.menu.menu_streaming, menu);
                super.onCreateOptionsMenu(menu, inflater);
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        if (id == R.id.action_streaming) {
            // Passes the channel's streaming address to StreamingActivity under the "stream" key.
            startActivity(new Intent(getActivity(), StreamingActivity.class).putExtra("stream", streaming));

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void setListBola(){
        ListAdapter adapter=new ListAdapter(getActivity(),arrayBola);
        lv.setAdapter(adapter);
    }

    /**
     * Rebuilds the adapter from the current time and event lists, the same way a successful fetch
     * does.
     */
    public void setListTv(){
        ListTvAdapter adapter=new ListTvAdapter(getActivity(),time,event);
        lv.setAdapter(adapter);
    }

    public void loadIntertitial() {

    }
}
