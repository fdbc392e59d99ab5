/*
 * Receives a page of tasks or an error code, plus a URL passed to loadAntiCheating.
 */
package contract;

import java.util.List;

import net.youmi.overseas.android.mvp.model.TaskEntity;
import offerwall.NetErrorView;

public interface TaskListView extends NetErrorView {
    void showTaskListSuccess(List<TaskEntity> list);

    void showTaskListError(int code);

    void loadAntiCheating(String url);
}
