package de.peldatec.common.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Show an HTML page with the browser engine of Android.
 * This can be for instance used to show the help page of an application or the changelog.
 */
public class HTMLViewer extends ActivityExt {

    /**
     * exposed names of the extras needed for the HTML viewer
     */
    public static final String EXTRA_RESOURCE = HTMLViewer.class.getPackage().getName() + ".htmlViewer.resource",
            EXTRA_ICON = HTMLViewer.class.getPackage().getName() + ".htmlViewer.icon",
            EXTRA_EXCEPTION = HTMLViewer.class.getPackage().getName() + ".htmlViewer.exception";

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show HTML viewer - if anything fails then return the exception
        try {
            // Any failure here, such as missing extras or resource ID 0, ends with RESULT_CANCELED
            // and the exception text as an extra.
            final WebView view = new WebView(this);
            // get resource to show from intent
            final int resource = this.getIntent().getExtras().getInt(HTMLViewer.EXTRA_RESOURCE, 0),
                    icon = this.getIntent().getExtras().getInt(HTMLViewer.EXTRA_ICON, 0);
            // read data into a StringBuilder object
            final BufferedReader reader = new BufferedReader(new InputStreamReader(this.getResources().openRawResource(resource)), 8192);
            final StringBuilder data = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators, so a newline is appended after each line.
                    data.append(line).append('\n');
                }
            } finally {
                reader.close();
            }

            view.loadDataWithBaseURL("", data.toString(), "text/html", "utf-8", null);
            // The window feature is requested before setContentView, which Android requires.
            this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            this.setContentView(view);
            // The icon is set only when a positive resource ID was passed.
            if (icon > 0) {
                this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, icon);
            }
            this.setResult(RESULT_OK);
        } catch (final Exception e) {
            this.setResult(RESULT_CANCELED, new Intent().putExtra(HTMLViewer.EXTRA_EXCEPTION, e.toString()));
        }
    }
}
