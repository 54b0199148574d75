package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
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
    public final FileBrowser host;
    public volatile Set items;
    public final LinkedHashSet selected = new LinkedHashSet();
    public final Set disabledNames = Collections.synchronizedSet(new HashSet());
    public final SortOrder sortMode = SortOrder.DIRECTORY_AND_NAME;
    public final HashSet<FileListListener> ignoredFiles = new HashSet<>(Collections.singleton(new DefaultFileFilter()));

    public final synchronized Set getEntries() {
        if (this.items == null) {
            synchronized (this) {
                if (this.items == null) {
                    Class cls = this.sortMode.comparatorClass;
                    if (cls != null) {
                        this.items = Collections.synchronizedSet(new TreeSet((FileSortComparator) this.host.handlerMap.get(cls)));
                    } else {
                        this.items = Collections.synchronizedSet(new LinkedHashSet());
                    }
                }
            }
        }
        return this.items;
    }

    public final FileEntry getEntry(int i) {
        FileEntry fileEntry;
        synchronized (getEntries()) {
            Iterator it = getEntries().iterator();
            for (int i2 = 0; i2 < i && it.hasNext(); i2++) {
                it.next();
            }
            fileEntry = it.hasNext() ? (FileEntry) it.next() : null;
        }
        return fileEntry;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return !this.host.recursiveScan;
    }

    @Override
    public final int getCount() {
        return getEntries().size();
    }

    @Override
    public final Object getItem(int i) {
        FileEntry entry = getEntry(i);
        if (entry == null) {
            return null;
        }
        File e = entry.getFile();
        return e != null ? e.getAbsolutePath() : entry.getName();
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        FileItemView itemView;
        if (view instanceof FileItemView) {
            itemView = (FileItemView) view;
        } else {
            itemView = new FileItemView(this.host, this.host.dialog);
        }
        FileEntry entry = getEntry(i);
        if (entry == null) {
            return null;
        }
        boolean z = false;
        File e = entry.getFile();
        String absolutePath = e != null ? e.getAbsolutePath() : entry.getName();
        // disabled entries are only hidden when not sorted by directory and name
        if (!this.disabledNames.contains(absolutePath) || this.sortMode == SortOrder.DIRECTORY_AND_NAME) {
            z = true;
        }
        TextView dateText = itemView.dateText;
        TextView sizeText = itemView.sizeText;
        TextView pathText = itemView.pathText;
        TextView nameText = itemView.nameText;
        ImageView imageView = itemView.icon;
        FileBrowser fileBrowser = itemView.browser;
        File e2 = entry.getFile();
        if (i == 0 && e2 != null && "..".equals(e2.getPath())) {
            imageView.setImageResource(ActivityExt.getResourceId(fileBrowser.dialog, "parent", "drawable"));
        } else {
            AttachImageDialog attachImageDialog = fileBrowser.dialog;
            File file2 = entry.getFile();
            if (!DeletePolicy.isImage(entry.getName()) && (file2 == null || !file2.getAbsolutePath().equals("/builtin"))
                    && !FloppyDrive.SUPPORTED_EXTENSIONS.contains(FileMetadataCache.getFileExtension(entry.getName()))) {
                if (e2 != null && fileBrowser.isBrowsable(e2)) {
                    imageView.setImageResource(ActivityExt.getResourceId(attachImageDialog, "folder", "drawable"));
                } else {
                    imageView.setImageResource(ActivityExt.getResourceId(attachImageDialog, "floppy", "drawable"));
                }
            } else {
                DeletePolicy iconLoader = new DeletePolicy(fileBrowser.dialog);
                File file3 = entry.getFile();
                Bitmap bitmap;
                if (file3 != null && file3.getAbsolutePath().equals("/builtin")) {
                    bitmap = iconLoader.loadBitmap(R.drawable.folder_special);
                } else if (file3 != null && DeletePolicy.isImage(entry.getName())) {
                    bitmap = iconLoader.loadThumbnail(file3.getAbsolutePath());
                } else {
                    // icons for other files are cached per extension
                    String extension = FileMetadataCache.getFileExtension(entry.getName());
                    HashMap iconCache = DeletePolicy.iconCache;
                    bitmap = (Bitmap) iconCache.get(extension);
                    if (bitmap == null) {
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
        Matrix matrix2 = new Matrix();
        float applyDimension = TypedValue.applyDimension(1, 1.0f, itemView.getResources().getDisplayMetrics());
        int intrinsicWidth = imageView.getDrawable().getIntrinsicWidth();
        int intrinsicHeight = imageView.getDrawable().getIntrinsicHeight();
        float max = (45.0f * applyDimension) / ((float) Math.max(intrinsicWidth, intrinsicHeight));
        matrix2.setScale(max, max);
        imageView.setImageMatrix(matrix2);
        boolean z2 = fileBrowser.recursiveScan;
        AttachImageDialog attachImageDialog4 = fileBrowser.dialog;
        boolean z3 = z2 && e2 != null && fileBrowser.isBrowsable(e2);
        int i8 = itemView.layoutMode;
        // the row layout is only rebuilt when the kind of row changes
        if (i8 == 1 || z3 != (i8 == 2)) {
            itemView.removeAllViews();
            if (z3) {
                pathText.setGravity(17);
                itemView.setGravity(17);
                itemView.addView(pathText, new RelativeLayout.LayoutParams(-1, -2));
                itemView.setBackgroundResource(0);
            } else {
                itemView.setGravity(8388627);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (((float) intrinsicWidth) * max), (int) (((float) intrinsicHeight) * max));
                layoutParams.addRule(15);
                itemView.addView(imageView, layoutParams);
                RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
                layoutParams3.addRule(1, imageView.getId());
                itemView.addView(nameText, layoutParams3);
                if (e2 != null && FileMetadataCache.exists(e2)) {
                    RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(-1, -2);
                    sizeParams.addRule(3, nameText.getId());
                    sizeParams.addRule(12);
                    sizeText.setGravity(8388613);
                    itemView.addView(sizeText, sizeParams);
                    RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-1, -2);
                    layoutParams2.addRule(1, imageView.getId());
                    layoutParams2.addRule(3, nameText.getId());
                    layoutParams2.addRule(12);
                    dateText.setGravity(8388611);
                    itemView.addView(dateText, layoutParams2);
                }
                int background = ActivityExt.getResourceId(attachImageDialog4, "list_item_bg", "drawable");
                if (background == 0) {
                    background = ActivityExt.getResourceId(attachImageDialog4, "list_item_bg", "layout");
                }
                if (background != 0) {
                    itemView.setBackgroundResource(background);
                }
            }
            int i4 = (int) (applyDimension * 6.0f);
            itemView.setPadding(i4, i4, i4, i4);
        }
        if (z3) {
            pathText.setText(e2.getAbsolutePath());
        } else {
            nameText.setText(entry.getName());
            if (e2 != null && FileMetadataCache.exists(e2)) {
                long length = e2.length();
                String str = length < 1000 ? length + "" : length < 1000000 ? (((float) Math.round(((float) length) / 100.0f)) / 10.0f) + "" : (((float) Math.round(((float) length) / 100000.0f)) / 10.0f) + "";
                sizeText.setText(str);
                dateText.setText(fileBrowser.dateFormat.format(new Date(e2.lastModified())));
            }
        }
        itemView.layoutMode = z3 ? 2 : 3;
        if (z) {
            itemView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
            itemView.setVisibility(0);
        } else {
            itemView.setLayoutParams(new AbsListView.LayoutParams(-1, 1));
            itemView.setVisibility(4);
        }
        return itemView;
    }

    @Override
    public final boolean isEnabled(int i) {
        boolean z = false;
        try {
            if (!this.disabledNames.contains(getItem(i).toString())) {
                z = true;
            }
            return z;
        } catch (Exception unused) {
            return false;
        }
    }

    public FileListAdapter(FileBrowser fileBrowser) {
        this.host = fileBrowser;
    }

    public final void refresh() {
        if (DialogUtils.isOnMainThread()) {
            notifyDataSetChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(new ActionRunnable(this, (byte) 10));
        }
    }
}
