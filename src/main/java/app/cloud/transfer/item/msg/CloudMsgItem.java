package app.cloud.transfer.item.msg;

public class CloudMsgItem {
}
