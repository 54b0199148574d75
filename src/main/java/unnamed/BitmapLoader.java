/*
 * Decodes images from the assets drawable folder into Bitmaps, optionally shrunk and transformed
 * by a Matrix. The view-based overload wraps the view in ViewAssets and delegates. Both overloads
 * hold the class lock, so only one decode runs at a time; the decode options, value array and
 * matrix come from an ImageProfile picked by file extension and are changed on every call.
 * Non-identity matrices are first subsampled by 1, 2 or 4, then applied exactly through
 * createBitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import de.peldatec.c64.android.C64View;

import java.io.IOException;
import java.io.InputStream;

/** Loads and processes images from assets */
public abstract class BitmapLoader {

    /**
     * Load an image from the "assets/drawable" folder, using the provided view for accessing the resources
     *
     * @param host            view hosting the program
     * @param filename        e.g. "C64.png", do not use a full path (e.g. not "drawable/C64.png")
     * @param transformMatrix transformation matrix to apply
     * @return bitmap
     */
    public static Bitmap loadImage(final C64View host, final String filename, final Matrix transformMatrix) throws IOException {
        // The inner overload takes the same lock again; Java monitors are reentrant, so this does
        // not deadlock.
        synchronized (BitmapLoader.class) {
            return loadImage(new ViewAssets(host), filename, transformMatrix);
        }
    }
    
    /**
     * Load an image from the "assets/drawable" folder, using the provided {@link ViewAssets} for accessing the resources.
     * The method is synchronized on the class.
     *
     * @param assets          the view's assets
     * @param filename        e.g. "C64.png", do not use a full path (e.g. not "drawable/C64.png")
     * @param transformMatrix transformation matrix to apply
     * @return bitmap
     */
    public static Bitmap loadImage(final ViewAssets assets, final String filename, final Matrix transformMatrix) {
        synchronized (BitmapLoader.class) {
            // Only a lowercase .jpg suffix selects OPAQUE; any other name, including .JPG, uses
            // STANDARD.
            final ImageProfile profile = filename.endsWith(".jpg") ? ImageProfile.OPAQUE : ImageProfile.STANDARD;
            final float[] values = profile.values;

            transformMatrix.getValues(values);

            assets.source.getClass();
            Log.d("ca", String.format("Game.loadImage (1): file %1$s, free mem=%2$s of %3$s", filename, Runtime.getRuntime().freeMemory(), Runtime.getRuntime().totalMemory()));

            Bitmap image;

            // The name is appended to drawable/, so a name that already has that folder gets it
            // twice; try-with-resources closes the stream on every path.
            try(final InputStream is = assets.source.getContext().getAssets().open("drawable/" + filename)) {
                final BitmapFactory.Options options = profile.options;

                if (transformMatrix.isIdentity()) {
                    // decode bitmap as is, without the sample size and scaling of an earlier load
                    options.inSampleSize = 1;
                    // Density scaling is switched back on because the other branch turns it off in
                    // the same options object.
                    options.inScaled = true;
                    image = BitmapFactory.decodeStream(is, null, options);   
                } else {
                    // calculate minimum scale from supplied transformation matrix
                    transformMatrix.getValues(values);
                    final float scale = Math.min(1f / values[Matrix.MSCALE_X], 1f / values[Matrix.MSCALE_Y]);
                    // For example, scale factors 0.3 and 0.4 give min(3.33, 2.5) = 2.5, which
                    // snaps down to sample size 2.
                    final float minScale = scale >= 4f ? 4f : (scale >= 2f ? 2f : 1f);
                    
                    // decode the image scaled down by the sample size
                    final Bitmap.Config config = options.inPreferredConfig;
                    options.inSampleSize = (int) minScale;
                    options.inScaled = false;
                    options.inPreferredConfig = config;

                    final Bitmap sampled = BitmapFactory.decodeStream(is, null, options);
                    options.inPreferredConfig = config;

                    // transform image according to supplied matrix
                    values[Matrix.MSCALE_X] *= options.inSampleSize;
                    // The decoded image is inSampleSize times smaller, so both scale entries are
                    // multiplied back; with sample size 2, a scale of 0.3 becomes 0.6, giving the
                    // same final size.
                    values[Matrix.MSCALE_Y] *= options.inSampleSize;
                    profile.matrix.setValues(values);

                    final int width = sampled.getWidth();
                    final int height = sampled.getHeight();

                    synchronized (BitmapLoader.class) {
                        image = Bitmap.createBitmap(sampled, 0, 0, width, height, profile.matrix, true);
                    }
                }
            } catch (final Exception e) {
                Log.w("ca", "Error while loading image " + filename, e);
                // Every failure, including a missing asset, is logged and rethrown unchecked with
                // the original as cause.
                throw new RuntimeException(e);
            }

            Log.d("ca", String.format("BitmapUtils.loadImage (2): file %1$s, free mem=%2$s of %3$s", filename, Runtime.getRuntime().freeMemory(), Runtime.getRuntime().totalMemory()));

            return image;
        }
    }
}
