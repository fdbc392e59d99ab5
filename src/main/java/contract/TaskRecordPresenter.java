/*
 * Loads one page of the user's task records, filtered by a status code, and detaches.
 */
package contract;

public interface TaskRecordPresenter {
    void loadTaskRecords(int page, int status);

    void detach();
}
