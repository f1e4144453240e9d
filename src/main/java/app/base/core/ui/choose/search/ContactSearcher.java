package app.base.core.ui.choose.search;

public class ContactSearcher {
}
