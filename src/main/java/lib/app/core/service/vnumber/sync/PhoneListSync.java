package lib.app.core.service.vnumber.sync;

public class PhoneListSync {
}
