package ws.cysano.im.ui.passwordmanager;

/**
 * The photo strip of a password item: what a tap on a photo, or on its delete mark, reports.
 */
public class photogallery {

	public interface IOnItemClickListener {
		void onItemClick(int position);

		void onItemDelete(int position);
	}
}
