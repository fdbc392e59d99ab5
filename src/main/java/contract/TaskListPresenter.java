/*
 * Loads one page of the task list by page number, and detaches.
 */
package contract;

public interface TaskListPresenter {
    void loadTaskList(int page);

    void detach();
}
