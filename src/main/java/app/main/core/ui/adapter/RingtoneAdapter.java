package app.main.core.ui.adapter;

public class RingtoneAdapter {
}
