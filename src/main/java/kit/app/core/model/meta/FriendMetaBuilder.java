package kit.app.core.model.meta;

public class FriendMetaBuilder {
}
