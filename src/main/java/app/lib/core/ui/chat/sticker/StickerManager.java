package app.lib.core.ui.chat.sticker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.net.AppPaths;

/**
 * The stickers of the downloaded sticker pack (the unpacked AaP folder), in pages of PAGE_SIZE
 * for the sticker panel; read again each time the panel asks. The panel lists each sticker's
 * small picture, a ".png" whose name is the sticker's with one character more before ".png"
 * (ChatListViewActivity.sendImageMessageFromPath sends the sticker's name); the sticker itself
 * is kept under the md5 of its name (ChatListViewAdapter.bindSendSticker).
 */
public class StickerManager {

	public static final int PAGE_SIZE = 16;

	private static final StickerManager INSTANCE = new StickerManager();

	/** The small pictures' names, page by page. */
	public List<List<String>> groups = new ArrayList<List<String>>();

	public static StickerManager getInstance() {
		INSTANCE.reload();
		return INSTANCE;
	}

	private synchronized void reload() {
		List<List<String>> pages = new ArrayList<List<String>>();
		File dir = new File(AppPaths.DISK_ROOT_PATH + "AaP");
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			List<String> page = null;
			for (File file : files) {
				if (!file.isFile() || !file.getName().endsWith(".png")) {
					continue;
				}
				if (page == null || page.size() == PAGE_SIZE) {
					page = new ArrayList<String>();
					pages.add(page);
				}
				page.add(file.getName());
			}
		}
		groups = pages;
	}
}
