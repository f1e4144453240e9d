package core.app.base.model.list;

public class ListItem {
}
