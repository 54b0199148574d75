/*
 * Collects the distinct channel masks a playback device reports across its audio profiles, in
 * descending ChannelMaskOrder.KEY order, as an immutable array; DEFAULT_CHANNEL_MASKS is a fixed
 * one-element array that the shown method does not use.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioProfile;

import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public abstract class AudioChannelMasks {
    public static final ImmutableObjectArray DEFAULT_CHANNEL_MASKS = ImmutableArrays.of(12);

    public static ImmutableArrays getChannelMasks(AudioDeviceInfo audioDeviceInfo) {
        List<AudioProfile> audioProfiles = audioDeviceInfo.getAudioProfiles();
        // The TreeSet both orders and deduplicates: masks whose keys compare equal are kept once.
        TreeSet treeSet = new TreeSet(Comparator.comparing(ChannelMaskOrder.KEY).reversed());
        for (AudioProfile audioProfile : audioProfiles) {
            // Profiles with encapsulation type 1, or with a format AudioUtil.isSupportedFormat
            // rejects, add nothing.
            if (audioProfile.getEncapsulationType() != 1) {
                if (AudioUtil.isSupportedFormat(audioProfile.getFormat())) {
                    for (int channelMask : audioProfile.getChannelMasks()) {
                        treeSet.add(channelMask);
                    }
                }
            }
        }
        return ImmutableArrays.copyOf(treeSet);
    }
}
