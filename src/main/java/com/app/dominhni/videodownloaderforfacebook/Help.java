/*
 * Shows a static help page: a banner ad, a toolbar set up as the support action bar, and a RecyclerView that
 * lists five icon and description pairs through ItemAdapter.
 */
package com.app.dominhni.videodownloaderforfacebook;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import com.app.dominhni.videodownloaderforfacebook.adapter.ItemAdapter;
import com.app.dominhni.videodownloaderforfacebook.b.IntPair;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class Help extends AppCompatActivity {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * Each IntPair is built from a drawable resource id followed by a string resource id.
     */
    private ArrayList<IntPair> items;
    private LinearLayoutManager layoutManager;

    /**
     * Both onCreateView overloads only delegate to the superclass.
     */
    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // The banner request is built with default options; the ad loads in the background while
        // the rest of onCreate runs.
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = (RecyclerView) findViewById(R.id.help_recyclerview);
        // The five entries below are added once and never changed afterwards, so the adapter needs
        // no later updates.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList<>();

        // The list shows these entries in the order added: download, favourite, restore, delete,
        // share.
        items.add(new IntPair(R.drawable.ic_file_download_black_24dp, R.string.download_desc));
        items.add(new IntPair(R.drawable.ic_favorite_black_24dp, R.string.fav_desc));
        items.add(new IntPair(R.drawable.ic_restore_black_24dp, R.string.restore_desc));
        items.add(new IntPair(R.drawable.ic_delete_forever_black_24dp, R.string.delete_desc));
        items.add(new IntPair(R.drawable.ic_share_black_24dp, R.string.share_desc));
        adapter = new ItemAdapter(this, items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home item is handled like the back key, and the call still falls
            // through to the superclass.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
