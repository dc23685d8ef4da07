/*
 * Home screen with a tabbed ViewPager fed by SoundHomeAdapter and a search box in the action bar.
 * onCreate also starts MusicService so playback runs apart from any screen. A submitted query
 * reaches SearchActivity only through the static Constant.keyword, which SearchActivity reads in
 * its own onCreate.
 */
package com.sm.xmusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;

import com.sm.xmusic.adapter.SoundHomeAdapter;
import com.sm.xmusic.common.Constant;
import com.sm.xmusic.service.MusicService;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // All four tabs exist from the start, so setPrimaryItem never reaches a fragment not yet
        // created, even when a far tab title is tapped.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new SoundHomeAdapter(this, getSupportFragmentManager()));
        // Called on every onCreate; Android delivers a repeat start to the running service through
        // onStartCommand instead of making a second instance.
        startService(new Intent(this, MusicService.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Must be stored before the activity starts, because SearchActivity reads this
                // field rather than an intent extra.
                Constant.keyword = query;
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                // true marks the submit as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // false leaves typing to the default behaviour, so nothing is searched until the
                // query is submitted.
                return false;
            }
        });
        return true;
    }
}
