/*
 * Shows either the history list or the bookmark list passed in the Intent, and returns the title
 * and URL lists to the caller. The mode extra picks the headline and whether the save-bookmark row
 * appears; any other mode calls finish. The two lists from the extras back the HistoryAdapter.
 * finish writes them back into the launching Intent with result code 5121, together with the
 * clicked URL when an item was tapped.
 */
package com.prilaren.android.voicego;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.prilaren.android.voicego.misc.SafeViews;

import java.util.ArrayList;

public class MyListActivity extends ListActivity {
    /**
     * Array of titles to show on screen.
     */
    private ArrayList titles = new ArrayList();
    /**
     * Array of urls to show on screen.
     */
    private ArrayList urls = new ArrayList();
    /**
     * Adapter for the list.
     */
    HistoryAdapter adapter;

    public void finish()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The lists are written into the launching Intent's own extras, and putExtras copies the
        // bundle back so the returned Intent carries them.
        bundle.putStringArrayList("title_array_list_of_my_list_activity", titles);
        bundle.putStringArrayList("url_array_list_of_my_list_activity", urls);
        intent.putExtras(bundle);
        setResult(5121, intent);
        super.finish();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        AppConfig.setFullscreen(this, AppPreferences.isFullscreen(this));
        SafeViews.setContentViewRes(this, R.layout.my_list_activity);
        Bundle bundle = getIntent().getExtras();
        int mode = bundle.getInt("mode_of_my_list_activity");
        TextView headline = (TextView)findViewById(R.id.my_list_activity_headline);
        if(mode == 5122)
        {
            headline.setText(R.string.history);
            findViewById(R.id.my_list_activity_bookmark_layout).setVisibility(View.GONE);
        } else
        if(mode == 5123)
        {
            headline.setText(R.string.bookmark);
            findViewById(R.id.my_list_activity_bookmark_layout).setVisibility(View.VISIBLE);
            String title = bundle.getString("title_of_last_visited_page");
            String url = bundle.getString("url_of_last_visited_page");
            Button button = (Button)findViewById(R.id.my_list_activity_bookmark_button);
            // The button is enabled only when both title and url are present, but the listener is
            // attached either way.
            button.setEnabled(title != null && url != null);
            button.setOnClickListener(new SaveEntryClickListener(this, title, url));
        } else
        {
            finish();
        }
        // These lists replace the empty initial ones, so the adapter and finish share the same
        // list objects.
        titles = bundle.getStringArrayList("title_array_list_of_my_list_activity");
        urls = bundle.getStringArrayList("url_array_list_of_my_list_activity");
        adapter = new HistoryAdapter(this, this, titles, urls);
        setListAdapter(adapter);
    }

    /**
     * Initial "clear all" menu.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // A single item with id 0; onOptionsItemSelected does not check the id.
        menu.add(Menu.NONE, 0, Menu.NONE, R.string.clear_all).setIcon(android.R.drawable.ic_menu_delete);
        return true;
    }

    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // position indexes urls directly, so urls must match the adapter's order.
        bundle.putString("clicked_url_of_my_list_activity", (String)urls.get(position));
        intent.putExtras(bundle);
        finish();
    }

    /**
     * Event handler to select clear all menu item.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        HistoryAdapter.confirmClearAll(adapter);
        return true;
    }
}
