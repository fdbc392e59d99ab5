/*
 * Operations of the registration presenter: register, load the local settings, and detach.
 */
package contract;

public interface SdkPresenter {
    void register();

    void loadLocalSteps();

    void detach();
}
