/*
 * Holds the three child views of one directory row, all created once against the dialog's context.
 * The constructor attaches none of them, so DirectoryListAdapter.getView adds them on every bind.
 * The icon uses matrix scaling, so the adapter's scale matrix sets its displayed size.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.peldatec.c64.android.AttachImageDialog;

/**
 * A row of the directory list: indent, folder icon and text, laid out by DirectoryListAdapter.
 */
public final class DirectoryListItemView extends LinearLayout {
    public final FileBrowser browser;
    public final ImageView iconView;
    public final TextView indentView, textView;

    public DirectoryListItemView(FileBrowser browser, AttachImageDialog dialog) {
        super(dialog);
        this.browser = browser;
        this.iconView = new ImageView(dialog);
        this.iconView.setScaleType(ImageView.ScaleType.MATRIX);
        this.indentView = new TextView(dialog);
        this.textView = new TextView(dialog);
    }
}
