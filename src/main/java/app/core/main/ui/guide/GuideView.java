package app.core.main.ui.guide;

public class GuideView {
}
