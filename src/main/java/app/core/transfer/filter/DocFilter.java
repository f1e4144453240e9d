package app.core.transfer.filter;

import android.content.Context;

import java.io.File;

import app.model.net.AppPaths;

/**
 * The private documents (module 4) and the photos and videos kept among them (module 5), with the
 * documents' rows of the database.
 */
public class DocFilter extends VaultFileFilter {

	@Override
	protected void collect(Context context) {
		addFiles(new File(AppPaths.docRoot), true);
	}

	@Override
	protected void copyRows(Context context, String vaultPath) {
		FilterExecutor.copyModuleRows(vaultPath, FilterExecutor.appDatabasePath(context),
				new String[] {"docrecord"}, "userId = ?");
	}

	@Override
	protected int typeOf(File file) {
		String path = file.getPath();
		return path.startsWith(AppPaths.syveViaPhotoDir) || path.startsWith(AppPaths.syveViaVideoDir) ? 5 : 4;
	}

	@Override
	protected int[] moduleTypes() {
		return new int[] {4, 5};
	}

	@Override
	protected String cloudPathOf(File file) {
		return "doc/" + relative(AppPaths.docRoot, file);
	}
}
