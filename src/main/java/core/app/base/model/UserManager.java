package core.app.base.model;

public class UserManager {
}
