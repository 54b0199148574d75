/*
 * One function type with two jobs, picked by kind: kind 0 casts the input to StorageVolume and
 * returns its directory, and any other kind casts it to File and returns its absolute path.
 */
package unnamed;

import android.os.storage.StorageVolume;

import java.io.File;
import java.util.function.Function;

/**
 * Kind 0 maps a storage volume to its directory, kind 1 a directory to its absolute path.
 */
public final class VolumeToPathMapper<R> implements Function<Object, R> {
    public final byte kind;

    public VolumeToPathMapper(byte kind) {
        this.kind = kind;
    }

    @Override
    public final R apply(Object value) {
        if (this.kind == 0) {
            return (R) ((StorageVolume) value).getDirectory();
        }
        return (R) ((File) value).getAbsolutePath();
    }
}
