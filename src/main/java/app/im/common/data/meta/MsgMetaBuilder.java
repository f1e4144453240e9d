package app.im.common.data.meta;

public class MsgMetaBuilder {
}
