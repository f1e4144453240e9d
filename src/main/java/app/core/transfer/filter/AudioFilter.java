package app.core.transfer.filter;

import android.content.Context;

import java.io.File;

import app.model.net.AppPaths;

/**
 * The vault's audio files (module 3), in the voice folder.
 */
public class AudioFilter extends VaultFileFilter {

	@Override
	protected void collect(Context context) {
		addFiles(new File(AppPaths.voiceDir), true);
	}

	@Override
	protected int typeOf(File file) {
		return 3;
	}

	@Override
	protected int[] moduleTypes() {
		return new int[] {3};
	}

	@Override
	protected String cloudPathOf(File file) {
		return "audio/" + relative(AppPaths.voiceDir, file);
	}
}
