package app.ui.dialog;

/**
 * Mutable String box; value stays null until setValue is called.
 */
public class StringHolder {
    public String value;

    public void setValue(String value) {
        this.value = value;
    }
}
