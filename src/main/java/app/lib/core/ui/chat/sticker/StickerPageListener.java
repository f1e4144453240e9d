package app.lib.core.ui.chat.sticker;

public class StickerPageListener {
}
