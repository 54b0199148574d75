/*
 * Callback pair notified when an ad finishes loading and when it closes.
 */
package unnamed;

public interface AdLifecycleCallbacks
{

	public abstract void onAdLoaded(LoadedAd loadedAd);

	public abstract void onAdClosed();
}
