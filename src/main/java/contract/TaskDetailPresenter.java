/*
 * Presenter operations for one task's detail, keyed by offer id, and for submitting one of its
 * steps.
 */
package contract;

public interface TaskDetailPresenter {
    void loadTaskDetail(long offerId);

    void submitStep(long offerId, long stepId);

    void detach();
}
