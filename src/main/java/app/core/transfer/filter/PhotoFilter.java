package app.core.transfer.filter;

import android.content.Context;

import java.io.File;

import app.model.net.AppPaths;

/**
 * The vault's hidden photos (module 1): the encrypted photos and their thumbnails, and the photo
 * albums' rows of the database.
 */
public class PhotoFilter extends VaultFileFilter {

	@Override
	protected void collect(Context context) {
		addFiles(new File(AppPaths.hiddenImageDir), false);
		addFiles(new File(AppPaths.hiddenThumbnailDir), false);
	}

	@Override
	protected void copyRows(Context context, String vaultPath) {
		String source = FilterExecutor.appDatabasePath(context);
		FilterExecutor.copyModuleRows(vaultPath, source, new String[] {"album"}, "authorityId = ? AND type = 1");
		FilterExecutor.copyModuleRows(vaultPath, source, new String[] {"albumdata"},
				"authorityId = ? AND albumType = 1");
	}

	@Override
	protected int typeOf(File file) {
		return 1;
	}

	@Override
	protected int[] moduleTypes() {
		return new int[] {1};
	}

	@Override
	protected String cloudPathOf(File file) {
		boolean thumb = file.getPath().startsWith(AppPaths.hiddenThumbnailDir);
		return (thumb ? "thumbnails/photo/" : "photo/") + file.getName();
	}
}
