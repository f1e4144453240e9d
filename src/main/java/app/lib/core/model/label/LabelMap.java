package app.lib.core.model.label;

public class LabelMap {
}
