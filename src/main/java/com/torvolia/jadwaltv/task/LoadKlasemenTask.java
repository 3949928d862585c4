/*
 * Downloads a standings page off the main thread and hands its tables to the fragment as one
 * styled HTML string. The progress dialog shown before the download is dismissed after it, and the
 * data field carries the result between the two phases.
 */
package com.torvolia.jadwaltv.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torvolia.jadwaltv.fragment.KlasemenFragment;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

public class LoadKlasemenTask extends AsyncTask<Void, Void, Boolean> {

    KlasemenFragment fragment;
    Context activity;
    ProgressDialog progBar;
    Elements data;

    String style ="<style type='text/css'> table {width:100%25; border:1px solid black;} a{color:#000 !important; text-decoration:none;}</style>";

    public LoadKlasemenTask(KlasemenFragment _fragment){
        fragment = _fragment;
        // The activity is read once here, so the fragment must already be attached when the task
        // is built.
        activity = fragment.getActivity();


    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        Log.i("start","start");


        progBar = ProgressDialog.show(activity,"","Load data...");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try{
            // Waits up to 15 seconds; only IOException is caught, and data stays null then.
            data = Jsoup.connect("http://sport.detik.com/sepakbola/klasemen/2/").timeout(15*1000).get().select("table");

            Log.i("table ",data.html());

        } catch (IOException e){
            Log.e("[HTML-PARSE]",Log.getStackTraceString(e));
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(result){
            // Elements.html() joins the inner HTML of every matched table, so all their rows end
            // up inside one new table after the style block.
            fragment.loadData(style+"<table>"+data.html()+"</table>");
        }else{
            Log.i("result","gagal");
        }
        progBar.dismiss();

    }
}
