/*
 * Creates a list row's child views from the dialog's context and keeps them for the adapter to
 * arrange. The constructor adds none of them to the layout, and layoutMode stays 1 until they are
 * arranged.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.peldatec.c64.android.AttachImageDialog;

/**
 * A row of the file list; FileListAdapter lays out its views, as a file (icon, name, size and
 * date) or as a directory heading (path).
 */
public final class FileItemView extends RelativeLayout {
    public final FileBrowser browser;
    public final ImageView icon;
    public final TextView nameText, pathText, sizeText, dateText;
    /**
     * 1 not laid out yet, 2 directory heading, 3 file
     */
    public int layoutMode = 1;

    public FileItemView(FileBrowser browser, AttachImageDialog dialog) {
        super(dialog);
        this.browser = browser;
        this.icon = new ImageView(dialog);
        // View.generateViewId returns ids that do not clash with other generated ids, so many rows
        // can exist side by side; only the icon and name get one.
        this.icon.setId(View.generateViewId());
        // MATRIX scaling draws the image through the view's image matrix instead of fitting it to
        // the bounds.
        this.icon.setScaleType(ImageView.ScaleType.MATRIX);
        this.nameText = new TextView(dialog);
        this.nameText.setId(View.generateViewId());
        this.pathText = new TextView(dialog);
        this.sizeText = new TextView(dialog);
        this.dateText = new TextView(dialog);
    }
}
