package app.shared.core.ui.others.advanced;

public class AdvancedFragmentFactory {
}
