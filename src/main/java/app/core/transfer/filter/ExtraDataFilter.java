package app.core.transfer.filter;

import android.content.Context;

import java.io.File;

import app.model.net.AppPaths;

/**
 * The account's other pictures (module 6): lock screen images, chat backgrounds and the portrait.
 */
public class ExtraDataFilter extends VaultFileFilter {

	@Override
	protected void collect(Context context) {
		addFiles(new File(AppPaths.lockScreenDir), true);
		addFiles(new File(AppPaths.BACKGROUND_DIR), true);
		addFiles(new File(AppPaths.PORTRAIT_PATH), true);
	}

	@Override
	protected int typeOf(File file) {
		return 6;
	}

	@Override
	protected int[] moduleTypes() {
		return new int[] {6};
	}

	@Override
	protected String cloudPathOf(File file) {
		return "extra/" + relative(AppPaths.appRoot, file);
	}
}
