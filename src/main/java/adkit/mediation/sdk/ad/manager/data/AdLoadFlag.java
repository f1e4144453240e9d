package adkit.mediation.sdk.ad.manager.data;

/**
 * Whether an instance's load result has already moved its queue on in the current round:
 * only the first result does.
 */
public class AdLoadFlag {

	private boolean dealt;

	/** True once a load result of this round has been handled. */
	public boolean isDealt() {
		return dealt;
	}

	public void setDealt(boolean dealt) {
		this.dealt = dealt;
	}
}
