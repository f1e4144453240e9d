package ws.cysano.im.ui.call;

public class CallMsgManage {
}
