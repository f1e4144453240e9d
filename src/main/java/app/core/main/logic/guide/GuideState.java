package app.core.main.logic.guide;

public class GuideState {
}
