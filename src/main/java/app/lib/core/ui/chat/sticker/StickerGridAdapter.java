package app.lib.core.ui.chat.sticker;

public class StickerGridAdapter extends android.widget.BaseAdapter {
}
