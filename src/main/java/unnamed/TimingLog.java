/*
 * Collects timing events as parent-linked nodes, plus string parameters, and renders the events
 * into a TimingReport. Callers take a root node from startEvent, add events that point at parent
 * nodes, then call serialize, which writes each event's time since its parent and empties the
 * list. One lock object guards events and params across addEvent, serialize and mergeParam.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public final class TimingLog {

	/**
	 * Seeds params with a fixed action entry and the given id under ad_format, and insertion order
	 * keeps these first.
	 */
	public TimingLog(String adUnitId) {
		params.put("action", "make_wv");
		params.put("ad_format", adUnitId);
	}

	/**
	 * Stamped with SystemClock.elapsedRealtime, in milliseconds since boot, with no label or
	 * parent, so serialize never outputs a node like this itself.
	 */
	public static final ChainNode startEvent() {
		return new ChainNode(SystemClock.elapsedRealtime(), null, null);
	}

	public final LinkedList<ChainNode> events = new LinkedList<ChainNode>();
	public final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * Only messageComponents[0] becomes the label, so an empty array throws. The time should use
	 * the parent's elapsedRealtime scale, or the deltas in serialize are meaningless.
	 */
	public final void addEvent (ChainNode parentNode, long relativeCreationTimeMillis, String ... messageComponents) {
		synchronized (lock) {
			ChainNode createdNode = new ChainNode(relativeCreationTimeMillis, messageComponents[0], parentNode);
			events.add(createdNode);
		}
	}

	public final TimingReport serialize() {
		boolean useTimeRelationshipTracking = ((Boolean) Settings.toAndroid.flags.read( Keys.TIME_RELATIONSHIP_TRACKING ));
		StringBuilder postChainData = new StringBuilder();
		StringBuilder rsChainDataBuilder = null;
		HashMap<Long, StringBuilder> rsChainData = null;
		if (useTimeRelationshipTracking) {
			rsChainDataBuilder = new StringBuilder();
			//noinspection CollectionWithoutInitialCapacity
			rsChainData = new HashMap<Long, StringBuilder>();
		}
		synchronized(lock) {
			Iterator<ChainNode> eventIterator = events.iterator();
			while (eventIterator.hasNext()) {
				ChainNode entry       = eventIterator.next();
				long      createTime  = entry.createdAt;
				String    description = entry.label;
				ChainNode parent      = entry.parent;
				// Events with no parent or a non-positive time are skipped. A parent at 1000 and a
				// child "x" at 1250 give "x.250,".
				if (!(parent == null || createTime <= 0)) {
					long deltaTime = (createTime - parent.createdAt);
					postChainData.append(description).append('.').append(deltaTime).append(',');
					if (useTimeRelationshipTracking) {
						// Labels that share a parent timestamp are joined with '+': a then b give
						// "a+b". Group order follows HashMap iteration and is not fixed.
						if ( rsChainData.containsKey( parent.createdAt ) ) {
							StringBuilder chain = rsChainData.get(parent.createdAt);
							chain.append('+').append(description);
						}
						else {
							rsChainData.put( parent.createdAt, new StringBuilder(description) );
						}
					}
				}
			}

			// Clearing under the lock reports each event once, and later events go to the next
			// call.
			events.clear();

			if (postChainData.length() > 0) {
				// Drops the trailing comma.
				postChainData.setLength(postChainData.length() - 1);
			}

			String renderedRsChainData = null;

			if (useTimeRelationshipTracking) {
				for (Map.Entry<Long, StringBuilder> longEntry : rsChainData.entrySet()) {
					rsChainDataBuilder.append(longEntry.getValue()).append('.');
					long now = System.currentTimeMillis();
					// Converts the parent's elapsed-time stamp to wall-clock time. With now
					// 5,000,000, key 900 and current elapsed 1,000, it writes 4,999,900.
					long elapsedDeltaMillis = (longEntry.getKey() - SystemClock.elapsedRealtime());
					rsChainDataBuilder.append(now + elapsedDeltaMillis).append(',');
				}
				if (rsChainDataBuilder.length() > 0) {
					rsChainDataBuilder.setLength(rsChainDataBuilder.length() - 1);
				}
				renderedRsChainData = rsChainDataBuilder.toString();
			}
			return new TimingReport( postChainData.toString(), renderedRsChainData );
		}
	}

	public final Object lock = new Object();

	public final void mergeParam(String param, String value) {
		// Null or empty values are ignored, as is the whole call when the holder source gives
		// null.
		if (!TextUtils.isEmpty( value )) {
			DatabaseHolder holder = AdServices.instance.holderSource.get();
			if (holder != null) {
				synchronized (lock) {
					// The rule comes from the holder's mergeRules keyed by param, falling back to
					// ParamMerger.DEFAULT. It receives the current value, which is null if absent,
					// and the new one.
					ParamMerger merger = (ParamMerger) ((HashMap) holder.mergeRules).get(param);
					if (merger == null) {
						merger = ParamMerger.DEFAULT;
					}
					params.put(param, merger.merge( params.get(param), value));
				}
				return;
			}
		}
	}
}
