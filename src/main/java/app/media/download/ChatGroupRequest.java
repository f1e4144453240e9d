package app.media.download;

public class ChatGroupRequest {
}
