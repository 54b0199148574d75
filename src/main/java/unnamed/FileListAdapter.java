/*
 * List adapter for a file browser that keeps a lazily created set of FileEntry objects and turns
 * each position into a FileItemView row. The set is sorted by a comparator the browser supplies
 * for the sort mode, or kept in insertion order when there is none. getEntry walks the set by
 * iterator, so a lookup costs time proportional to the position; getItem, getView and isEnabled
 * all go through it. Entries whose path is in disabledNames report as disabled, and refresh posts
 * the change notification to the main thread when called from elsewhere.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.peldatec.c64.android.AttachImageDialog;
import de.peldatec.c64.android.R;
import de.peldatec.common.android.ActivityExt;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

public final class FileListAdapter extends BaseAdapter {
    public final FileBrowser browser;
    /**
     * Volatile so the double-checked creation in getEntries publishes the set to other threads;
     * null until first accessed.
     */
    public volatile Set items;
    public final LinkedHashSet selected = new LinkedHashSet();
    /**
     * Holds absolute paths, or plain names for entries without a file, matched by getView and
     * isEnabled.
     */
    public final Set disabledNames = Collections.synchronizedSet(new HashSet());
    public final SortOrder sortMode = SortOrder.DIRECTORY_AND_NAME;
    public final HashSet<FileListListener> listeners = new HashSet<>(Collections.singleton(new DefaultFileFilter()));

    public final synchronized Set getEntries() {
        // Creates the set once; the method is already synchronized, so the inner block re-enters
        // the same monitor. A TreeSet also treats entries its comparator ranks equal as
        // duplicates, while a LinkedHashSet keeps insertion order.
        if (this.items == null) {
            synchronized (this) {
                if (this.items == null) {
                    Class cls = this.sortMode.comparatorClass;
                    if (cls != null) {
                        this.items = Collections.synchronizedSet(new TreeSet((FileSortComparator) this.browser.comparators.get(cls)));
                    } else {
                        this.items = Collections.synchronizedSet(new LinkedHashSet());
                    }
                }
            }
        }
        return this.items;
    }

    public final FileEntry getEntry(int position) {
        FileEntry fileEntry;
        // Collections.synchronizedSet requires holding its own lock while iterating; without it a
        // concurrent add could throw ConcurrentModificationException.
        synchronized (getEntries()) {
            Iterator it = getEntries().iterator();
            for (int i = 0; i < position && it.hasNext(); i++) {
                it.next();
            }
            // Positions past the end give null: position 5 on a three-entry set stops after three
            // next calls and returns null.
            fileEntry = it.hasNext() ? (FileEntry) it.next() : null;
        }
        return fileEntry;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        // During a recursive scan the list view must ask isEnabled for each position instead of
        // assuming every row is enabled.
        return !this.browser.recursiveScan;
    }

    @Override
    public final int getCount() {
        return getEntries().size();
    }

    @Override
    public final Object getItem(int position) {
        FileEntry entry = getEntry(position);
        if (entry == null) {
            return null;
        }
        File file = entry.getFile();
        // Entries without a File are identified by their name; this string is also what
        // disabledNames is matched against.
        return file != null ? file.getAbsolutePath() : entry.getName();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FileItemView itemView;
        // A recycled row is reused only if it is a FileItemView; its layoutMode then tells which
        // layout it already holds.
        if (convertView instanceof FileItemView) {
            itemView = (FileItemView) convertView;
        } else {
            itemView = new FileItemView(this.browser, this.browser.dialog);
        }
        FileEntry entry = getEntry(position);
        // Null when the position is past the end, for example if the set shrank after getCount was
        // read.
        if (entry == null) {
            return null;
        }
        boolean visible = false;
        File file = entry.getFile();
        String absolutePath = file != null ? file.getAbsolutePath() : entry.getName();
        // disabled entries are only hidden when not sorted by directory and name
        if (!this.disabledNames.contains(absolutePath) || this.sortMode == SortOrder.DIRECTORY_AND_NAME) {
            visible = true;
        }
        TextView dateText = itemView.dateText;
        TextView sizeText = itemView.sizeText;
        TextView pathText = itemView.pathText;
        TextView nameText = itemView.nameText;
        ImageView imageView = itemView.icon;
        FileBrowser fileBrowser = itemView.browser;
        // The parent-directory entry only gets its icon when it is the first row.
        if (position == 0 && file != null && "..".equals(file.getPath())) {
            imageView.setImageResource(ActivityExt.getResourceId(fileBrowser.dialog, "parent", "drawable"));
        } else {
            AttachImageDialog dialog = fileBrowser.dialog;
            // Files that are not images, not the /builtin path and not of a supported disk
            // extension get a folder icon if the browser can open them, otherwise the floppy icon.
            if (!AppFiles.isImage(entry.getName()) && (file == null || !file.getAbsolutePath().equals("/builtin"))
                    && !FloppyDrive.SUPPORTED_EXTENSIONS.contains(FileMetadataCache.getFileExtension(entry.getName()))) {
                if (file != null && fileBrowser.isBrowsable(file)) {
                    imageView.setImageResource(ActivityExt.getResourceId(dialog, "folder", "drawable"));
                } else {
                    imageView.setImageResource(ActivityExt.getResourceId(dialog, "floppy", "drawable"));
                }
            } else {
                AppFiles iconLoader = new AppFiles(fileBrowser.dialog);
                Bitmap bitmap;
                if (file != null && file.getAbsolutePath().equals("/builtin")) {
                    bitmap = iconLoader.loadBitmap(R.drawable.folder_special);
                } else if (file != null && AppFiles.isImage(entry.getName())) {
                    bitmap = iconLoader.loadThumbnail(file.getAbsolutePath());
                } else {
                    // icons for other files are cached per extension
                    String extension = FileMetadataCache.getFileExtension(entry.getName());
                    HashMap iconCache = AppFiles.iconCache;
                    bitmap = (Bitmap) iconCache.get(extension);
                    if (bitmap == null) {
                        // An empty extension string maps to the floppy bitmap and any other
                        // extension to tape; each is loaded once, then served from the shared
                        // cache.
                        if ("".equals(extension)) {
                            bitmap = iconLoader.loadBitmap(R.drawable.floppy);
                        } else {
                            bitmap = iconLoader.loadBitmap(R.drawable.tape);
                        }
                        iconCache.put(extension, bitmap);
                    }
                }
                imageView.setImageBitmap(bitmap);
            }
        }
        Matrix matrix = new Matrix();
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, itemView.getResources().getDisplayMetrics());
        int intrinsicWidth = imageView.getDrawable().getIntrinsicWidth();
        int intrinsicHeight = imageView.getDrawable().getIntrinsicHeight();
        // Scales the drawable so its larger side is 45 dp: a 90 px icon on a density 2.0 screen
        // gives 45 * 2 / 90 = 1.0.
        float scale = (45.0f * dp) / Math.max(intrinsicWidth, intrinsicHeight);
        matrix.setScale(scale, scale);
        imageView.setImageMatrix(matrix);
        AttachImageDialog dialog = fileBrowser.dialog;
        // Only browsable directories shown during a recursive scan become heading rows that
        // display the full path.
        boolean heading = fileBrowser.recursiveScan && file != null && fileBrowser.isBrowsable(file);
        int layoutMode = itemView.layoutMode;
        // the row layout is only rebuilt when the kind of row changes
        if (layoutMode == 1 || heading != (layoutMode == 2)) {
            itemView.removeAllViews();
            if (heading) {
                pathText.setGravity(Gravity.CENTER);
                itemView.setGravity(Gravity.CENTER);
                itemView.addView(pathText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                itemView.setBackgroundResource(0);
            } else {
                itemView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (intrinsicWidth * scale), (int) (intrinsicHeight * scale));
                iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
                itemView.addView(imageView, iconParams);
                RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                nameParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                itemView.addView(nameText, nameParams);
                // Size and date views are added only for files that exist, both anchored below the
                // name and to the bottom edge.
                if (file != null && FileMetadataCache.exists(file)) {
                    RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    sizeParams.addRule(RelativeLayout.BELOW, nameText.getId());
                    sizeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    sizeText.setGravity(Gravity.END);
                    itemView.addView(sizeText, sizeParams);
                    RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    dateParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
                    dateParams.addRule(RelativeLayout.BELOW, nameText.getId());
                    dateParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    dateText.setGravity(Gravity.START);
                    itemView.addView(dateText, dateParams);
                }
                int background = ActivityExt.getResourceId(dialog, "list_item_bg", "drawable");
                // The background is looked up first as a drawable, then as a layout; if neither
                // exists the row keeps its current background.
                if (background == 0) {
                    background = ActivityExt.getResourceId(dialog, "list_item_bg", "layout");
                }
                if (background != 0) {
                    itemView.setBackgroundResource(background);
                }
            }
            int padding = (int) (dp * 6.0f);
            itemView.setPadding(padding, padding, padding, padding);
        }
        if (heading) {
            pathText.setText(file.getAbsolutePath());
        } else {
            nameText.setText(entry.getName());
            if (file != null && FileMetadataCache.exists(file)) {
                long length = file.length();
                // Under 1000 prints the raw count; under 1,000,000 prints thousands with one
                // decimal, e.g. 12345 rounds 123.45 to 123, giving 12.3; larger prints millions,
                // e.g. 2500000 gives 2.5. No unit is added.
                String size = length < 1000 ? length + "" : length < 1000000 ? (Math.round(length / 100.0f) / 10.0f) + "" : (Math.round(length / 100000.0f) / 10.0f) + "";
                sizeText.setText(size);
                dateText.setText(fileBrowser.dateFormat.format(new Date(file.lastModified())));
            }
        }
        // Recording the mode lets the next bind of this recycled view skip the rebuild when the
        // row kind is unchanged.
        itemView.layoutMode = heading ? 2 : 3;
        // Hidden rows stay in the list as invisible one-pixel rows rather than being removed, so
        // positions still match the entry set.
        if (visible) {
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            itemView.setVisibility(View.INVISIBLE);
        }
        return itemView;
    }

    @Override
    public final boolean isEnabled(int position) {
        boolean enabled = false;
        try {
            // A listed path disables the row; a null item from an out-of-range position throws on
            // toString, is caught, and also reports disabled.
            if (!this.disabledNames.contains(getItem(position).toString())) {
                enabled = true;
            }
            return enabled;
        } catch (Exception e) {
            return false;
        }
    }

    public FileListAdapter(FileBrowser browser) {
        this.browser = browser;
    }

    public final void refresh() {
        // notifyDataSetChanged must run on the main thread, so calls from other threads post an
        // ActionRunnable for this adapter to the main looper.
        if (DialogUtils.isOnMainThread()) {
            notifyDataSetChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, (byte) 10));
        }
    }
}
