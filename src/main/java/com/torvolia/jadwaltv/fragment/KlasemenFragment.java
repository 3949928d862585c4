package com.torvolia.jadwaltv.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvolia.jadwaltv.task.LoadKlasemenTask;

/**
 * The standings tab: LoadKlasemenTask fetches the table and hands it back through loadData.
 */
public class KlasemenFragment extends Fragment {

    WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        return webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new LoadKlasemenTask(this).execute();
    }

    /**
     * loadData takes percent-escaped markup, which is why the task's style writes 100%25.
     */
    public void loadData(String data) {
        webView.loadData(data, "text/html", "UTF-8");
    }
}
