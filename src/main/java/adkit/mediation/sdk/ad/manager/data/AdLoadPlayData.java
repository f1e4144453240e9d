package adkit.mediation.sdk.ad.manager.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ad.config.AdKey;
import ad.listener.AdInstance;

/**
 * A manager's ad instances and the state of its current round: every instance in the order it
 * was made, the queue the round works through (load, play, or load and play, chosen by
 * {@link #setState(int)}), the load flags and the load and play counts.
 */
public class AdLoadPlayData {

	public static final int STATE_LOAD = 0;
	public static final int STATE_PLAY = 1;
	public static final int STATE_LOAD_AND_PLAY = 2;

	private final Map<AdKey, AdInstance> adInstanceMap = new LinkedHashMap<>();
	private final BlockingQueue<AdInstance> adInstanceQueue = new LinkedBlockingQueue<>();
	private final Map<AdKey, AdLoadFlag> loadFlagMap = new LinkedHashMap<>();
	private final BlockingQueue<AdInstance> loadQueue = new LinkedBlockingQueue<>();
	private final BlockingQueue<AdInstance> playQueue = new LinkedBlockingQueue<>();
	private final BlockingQueue<AdInstance> loadAndPlayQueue = new LinkedBlockingQueue<>();
	private int state = -1;
	private int loadCount;
	private int playSucceedTimes;

	public Map<AdKey, AdInstance> getAdInstanceMap() {
		return adInstanceMap;
	}

	/** Every instance, in the order the configs were given. */
	public BlockingQueue<AdInstance> getAdInstanceQueue() {
		return adInstanceQueue;
	}

	public Map<AdKey, AdLoadFlag> getLoadFlagMap() {
		return loadFlagMap;
	}

	public BlockingQueue<AdInstance> getLoadQueue() {
		return loadQueue;
	}

	public BlockingQueue<AdInstance> getPlayQueue() {
		return playQueue;
	}

	public BlockingQueue<AdInstance> getLoadAndPlayQueue() {
		return loadAndPlayQueue;
	}

	public int getState() {
		return state;
	}

	/**
	 * Starts a round: 0 load, 1 play, 2 load and play. The round's queue is filled again with
	 * every instance, the counts go back to 0 and the load flags are cleared.
	 */
	public void setState(int state) {
		this.state = state;
		loadCount = 0;
		playSucceedTimes = 0;
		for (AdLoadFlag flag : loadFlagMap.values()) {
			flag.setDealt(false);
		}
		BlockingQueue<AdInstance> queue = state == STATE_LOAD ? loadQueue
				: state == STATE_PLAY ? playQueue : state == STATE_LOAD_AND_PLAY ? loadAndPlayQueue : null;
		if (queue != null) {
			queue.clear();
			queue.addAll(adInstanceQueue);
		}
	}

	/** The number of loads that succeeded in this round. */
	public int getLoadCount() {
		return loadCount;
	}

	public void setLoadCount(int loadCount) {
		this.loadCount = loadCount;
	}

	/** The number of ads played to their close in this round. */
	public int getPlaySucceedTimes() {
		return playSucceedTimes;
	}

	public int getPlayCount() {
		return playSucceedTimes;
	}

	public void setPlaySucceedTimes(int playSucceedTimes) {
		this.playSucceedTimes = playSucceedTimes;
	}

	/** Ends the round: the working queues are emptied and the counts go back to 0. */
	public void clear() {
		loadQueue.clear();
		playQueue.clear();
		loadAndPlayQueue.clear();
		loadCount = 0;
		playSucceedTimes = 0;
		state = -1;
	}
}
