package app.ui.callback;

/**
 * Declares three callbacks, one for each step of a three-step guide.
 */
public interface GuideStepCallback {

    void onFirstStep();

    void onSecondStep();

    void onThirdStep();

}
