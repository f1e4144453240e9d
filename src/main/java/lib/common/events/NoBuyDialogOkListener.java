package lib.common.events;

public class NoBuyDialogOkListener {
}
