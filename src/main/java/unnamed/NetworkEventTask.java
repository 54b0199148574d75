/*
 * Captures an owner and a media network event so that whichever thread runs this task passes the
 * event to the owner's playback session.
 */
package unnamed;

import android.media.metrics.NetworkEvent;

public final class NetworkEventTask
  implements Runnable
{
  public final MetricsReporter owner;
  public final NetworkEvent event;
  
  public NetworkEventTask(MetricsReporter owner, NetworkEvent event)
  {
    this.owner = owner;
    this.event = event;
  }
  
  @Override
  public final void run()
  {
    owner.playbackSession.reportNetworkEvent(event);
  }
}
