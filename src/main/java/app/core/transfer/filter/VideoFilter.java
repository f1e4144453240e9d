package app.core.transfer.filter;

import android.content.Context;

import java.io.File;

import app.model.net.AppPaths;

/**
 * The vault's hidden videos (module 2): the encrypted videos and their thumbnails, and the video
 * albums' rows of the database.
 */
public class VideoFilter extends VaultFileFilter {

	@Override
	protected void collect(Context context) {
		addFiles(new File(AppPaths.hiddenVideoDir), false);
		addFiles(new File(AppPaths.hiddenVideoThumbDir), false);
	}

	@Override
	protected void copyRows(Context context, String vaultPath) {
		String source = FilterExecutor.appDatabasePath(context);
		FilterExecutor.copyModuleRows(vaultPath, source, new String[] {"album"}, "authorityId = ? AND type = 4");
		FilterExecutor.copyModuleRows(vaultPath, source, new String[] {"albumdata"},
				"authorityId = ? AND albumType = 4");
	}

	@Override
	protected int typeOf(File file) {
		return 2;
	}

	@Override
	protected int[] moduleTypes() {
		return new int[] {2};
	}

	@Override
	protected String cloudPathOf(File file) {
		boolean thumb = file.getPath().startsWith(AppPaths.hiddenVideoThumbDir);
		return (thumb ? "thumbnails/video/" : "video/") + file.getName();
	}
}
