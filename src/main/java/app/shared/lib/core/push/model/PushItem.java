package app.shared.lib.core.push.model;

public class PushItem {
}
