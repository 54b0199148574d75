/*
 * Pairs a bitmap pixel format with a decoding options object, a matrix and a nine-value scratch
 * array. The two shared instances differ only in the preferred config they set.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Decoding settings and scratch space of BitmapLoader: OPAQUE for images without transparency
 * (".jpg"), STANDARD for all others.
 */
public final class ImageProfile {
    public static final ImageProfile OPAQUE = new ImageProfile(Bitmap.Config.RGB_565),
            STANDARD = new ImageProfile(Bitmap.Config.ARGB_8888);

    /**
     * Sized for the nine entries of a 3x3 Matrix; since OPAQUE and STANDARD are shared, every user
     * of one instance shares this array, its options and its matrix.
     */
    public final float[] values = new float[9];
    public final BitmapFactory.Options options = new BitmapFactory.Options();
    public final Matrix matrix = new Matrix();

    public ImageProfile(Bitmap.Config config) {
        this.options.inPreferredConfig = config;
    }
}
