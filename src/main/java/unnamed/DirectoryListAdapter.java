/*
 * Backs a FileBrowser's directory list with a sorted, synchronized set of path strings. addPath
 * and addParentOf call each other to pull in every ancestor directory when the file list is sorted
 * by directory and name, and refresh then notifies the list on the main thread. getView builds
 * each row from a reused or new DirectoryListItemView: a folder icon scaled to 48 dp high,
 * followed by either the last path segment indented by its depth below the first item, or the full
 * path in the other modes. selectedPosition decides which row counts as selected.
 */
package unnamed;

import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.peldatec.common.android.ActivityExt;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adapter for a list showing directories and files
 */
final public class DirectoryListAdapter extends BaseAdapter {

    final public FileBrowser browser;
    /**
     * The TreeSet keeps paths in string order, so a parent such as /a sorts before /a/b. The
     * synchronized wrapper lets other threads add paths while the list reads them.
     */
    final public Set items = Collections.<String>synchronizedSet(new TreeSet<String>());
    public int selectedPosition = 0;

    /**
     * Create an instance
     * 
     * @param   browser FileBrowser instance showing this list
     */
    public DirectoryListAdapter(final FileBrowser browser) {
        this.browser = browser;
    }

    /**
     * Add a file name to the list
     * 
     * @param   name    file name to add
     */
    final public void addPath(final String name) {
        // Set.add returns false for a path that is already listed, so a duplicate skips both the
        // ancestor walk and the refresh.
        if (this.items.add(name)) {
            // if mode is directory and name we also add all ancestors of the directory tree
            if (this.browser.fileListAdapter.sortMode == SortOrder.DIRECTORY_AND_NAME) {
                addParentOf(name);
            }
            refresh();
        }
    }

    /**
     * Add all paths to the parent directory of a given file to the list of items to show
     * 
     * @param   name    absolute file path
     */
    final public void addParentOf(String name) {
        final File file = new File(name);
        final String parent = FileMetadataCache.getParentPath(file);
        
        // Adding the parent calls back into addPath, which climbs one more level. The climb stops
        // at the external storage directory itself, at a parent that is already listed, or where
        // getParentPath returns null.
        if (parent != null && !this.items.contains(parent) && !file.equals(Environment.getExternalStorageDirectory())) {
            addPath(parent);
        }
    }

    /**
     * Refresh the list, i.a. make changes visible
     */
    final public void refresh() {
        // notifyDataSetChanged must run on the main thread, so calls from any other thread are
        // posted to the main looper instead.
        if (DialogUtils.isOnMainThread()) {
            notifyDataSetChanged();
        } else {
            // not on the main thread, so hand the refresh over to it
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, (byte) 11));
        }
    }

    @Override
    final public int getCount() {
        return this.items.size();
    }

    @Override
    final public Object getItem(final int position) {
        int i = 0;

        // Iterating a synchronized set requires holding the set's own lock, otherwise a concurrent
        // addPath could break the walk.
        synchronized (this.items) {
            Object result;
            final Iterator it = this.items.iterator();

            // Steps over position elements from the start, so each lookup costs time in proportion
            // to position. A position past the end returns an empty string instead of throwing.
            for (; i < position && it.hasNext(); ++i) {
                it.next();
            }
            if (it.hasNext()) {
                result = it.next();
            } else {
                result = "";
            }

            return result;
        }
    }

    @Override
    final public long getItemId(final int position) {
        return position;
    }

    @Override
    final public View getView(final int position, final View reuse, final ViewGroup parent) {
        final DirectoryListItemView view = reuse instanceof DirectoryListItemView ? (DirectoryListItemView) reuse : new DirectoryListItemView(this.browser, this.browser.dialog);
        final String item = (String) getItem(position);
        final boolean selected = position == this.selectedPosition;
        // The first item is the reference point for the indentation depth of every row.
        final String firstItem = (String) getItem(0);
        final TextView indent = view.indentView, text = view.textView;

        // reset view
        view.removeAllViews();


        // load the icon and get the scaling factor to apply to it
        final DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
        final float scaleFactor = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, displayMetrics);
        final ImageView icon = view.iconView;
        final FileBrowser browser = view.browser;
        icon.setImageResource(selected ? ActivityExt.getResourceId(browser.dialog, "folder", "drawable")
            : ActivityExt.getResourceId(browser.dialog, "folder", "drawable"));
        final Matrix matrix = new Matrix();

        // When no drawable is available, a size of 64 by 64 is assumed.
        final int width = icon.getDrawable() == null ? 64 : icon.getDrawable().getIntrinsicWidth();
        final int height = icon.getDrawable() == null ? 64 : icon.getDrawable().getIntrinsicHeight();
        // The scale makes the icon 48 dp high. For example, density 2.0 and a drawable 96 px high
        // give 48 × 2 / 96 = 1.0, so the layout box is width × 1.0 by 96 px.
        final float scale = 48.0f * scaleFactor / height;
        matrix.setScale(scale, scale);

        icon.setImageMatrix(matrix);
        view.addView(icon, new LinearLayout.LayoutParams((int) (width * scale), (int) (height * scale)));

        // show the text of the list item depending on the display mode for directories
        switch (browser.fileListAdapter.sortMode.ordinal()) {
            // Case 0 shows the last path segment indented by depth, and cases 1 to 3 show the full
            // path. Any other ordinal leaves the text view's previous text in place.
            case 0:
                // indentation depends on directory depth relative to the first item
                int itemSeparatorCount = 0;
                for (int i = 0; i < item.length(); ++i) {
                    if (item.charAt(i) == File.separatorChar) {
                        ++itemSeparatorCount;
                    }
                }
                // When the first item is the root "/", every other item gets one extra level,
                // because "/" and "/a" both contain exactly one separator.
                itemSeparatorCount += "/".equals(firstItem) && !"/".equals(item) ? 1 : 0;

                final String base = firstItem == null ? "" : firstItem;
                int baseSeparatorCount = 0;
                for (int i = 0; i < base.length(); ++i) {
                    if (base.charAt(i) == File.separatorChar) {
                        ++baseSeparatorCount;
                    }
                }
                // Depth is the difference in separator counts. For example, a first item /sdcard
                // (1) and an item /sdcard/a/b (3) give 2. Items shallower than the first item are
                // clamped to 0.
                final int depth = Math.max(0, itemSeparatorCount - baseSeparatorCount);

                // construct the view
                final LinearLayout.LayoutParams indentLayout = new LinearLayout.LayoutParams((int) (48 * scaleFactor * 2 / 4 * depth),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
                indent.setText(" ");
                view.addView(indent, 0, indentLayout);
                text.setText((new File(item)).getName());
                break;

            case 1:
            case 2:
            case 3:
                text.setText(item);
                break;
        }
        view.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return view;
    }
}
