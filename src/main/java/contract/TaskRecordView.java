/*
 * Receives a page of task records, or an error code when loading them fails.
 */
package contract;

import java.util.List;

import net.youmi.overseas.android.mvp.model.TaskRecordEntity;
import offerwall.NetErrorView;

public interface TaskRecordView extends NetErrorView {
    void showTaskRecordListSuccess(List<TaskRecordEntity> list);

    void showTaskRecordListError(int code);
}
