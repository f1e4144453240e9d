package app.chat.emoticon;

/**
 * The chat background loader under the name app.photo.ChatBackgroundLoader uses: the same static
 * state (backgroundPath, bgOffsetY) and decoders as ChatBackgroundLoader.
 */
public class ChatBackgroundHelper extends ChatBackgroundLoader {
}
