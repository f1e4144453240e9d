package app.core.transfer.filter;

import android.content.Context;

import java.io.File;

import app.model.net.AppPaths;

/**
 * The vault's voice records (module 9), in the record folder.
 */
public class RecordDataFilter extends VaultFileFilter {

	@Override
	protected void collect(Context context) {
		addFiles(new File(AppPaths.recordRootDir), true);
	}

	@Override
	protected int typeOf(File file) {
		return 9;
	}

	@Override
	protected int[] moduleTypes() {
		return new int[] {9};
	}

	@Override
	protected String cloudPathOf(File file) {
		return "record/" + relative(AppPaths.recordRootDir, file);
	}
}
