package lib.app.core.db;

public class PhoneNumberTable {
}
