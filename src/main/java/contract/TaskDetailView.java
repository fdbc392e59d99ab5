/*
 * Receives a task's detail or an error code, and the outcome of a step submission.
 * showStepSubmitSuccess may throw, so its caller must handle Exception.
 */
package contract;

import net.youmi.overseas.android.mvp.model.TaskDetailEntity;
import offerwall.NetErrorView;

public interface TaskDetailView extends NetErrorView {
    void showTaskDetail(TaskDetailEntity taskDetailEntity);

    void showTaskDetailError(int code);

    void showStepSubmitSuccess() throws Exception;

    void showStepSubmitError(int code);
}
