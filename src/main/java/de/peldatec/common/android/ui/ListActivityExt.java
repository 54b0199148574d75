/*
 * Gives ActivityExt subclasses ListActivity-style helpers. setListAdapter finds or creates the
 * list with the id android.R.id.list, and routes item clicks to onListItemClick, which subclasses
 * override.
 */
package de.peldatec.common.android.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.peldatec.common.android.ActivityExt;

/**
 * An ActivityExt showing a list, like Android's ListActivity: the list is the view with the id
 * android.R.id.list of the content view, or a plain ListView when the activity sets no content.
 */
public abstract class ListActivityExt extends ActivityExt {

    /**
     * Get the list view of the activity
     *
     * @return the view with the id android.R.id.list, created as the content view if there is none
     */
    public ListView getListView() {
        // The list is looked up on every call. If none is found, a new ListView replaces the whole
        // content view, so a subclass's own layout must be set before the first call.
        ListView list = (ListView) findViewById(android.R.id.list);

        if (list == null) {
            list = new ListView(this);
            list.setId(android.R.id.list);
            // The id lets later calls find this same list instead of creating another.
            setContentView(list);
        }

        return list;
    }

    /**
     * Show the given entries in the list; a click on an entry calls onListItemClick.
     *
     * @param adapter adapter providing the list entries
     */
    public void setListAdapter(final ListAdapter adapter) {
        final ListView list = getListView();

        list.setAdapter(adapter);
        // The click listener passes the list itself as l, with the clicked view, position and id.
        list.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> onListItemClick(list, view, position, id));
    }

    /**
     * Called when an entry of the list was clicked
     *
     * @param l        the list view
     * @param v        the view of the clicked entry
     * @param position position of the entry in the list
     * @param id       row id of the entry
     */
    public void onListItemClick(final ListView l, final View v, final int position, final long id) {
    }
}
