package core.app.base.ui.privatedoc;

import android.content.Context;

import java.util.List;

import app.syvevia.ui.SyveViaAdapter;
import ws.cysano.im.model.private_doc.SyveViaData;

/**
 * The vault documents with check marks: SyveViaAdapter under the name SyveViaCheckListActivity
 * uses.
 */
public class PrivateDocListAdapter extends SyveViaAdapter {

	public PrivateDocListAdapter(Context context, List<SyveViaData> docs) {
		super(context, docs);
	}
}
