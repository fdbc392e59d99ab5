/*
 * A public-field holder with no behavior, carrying the ids that tie the install back to its task,
 * ad and step.
 */
package offers.model;

/**
 * A row of youmi_install_task_info: an install the user was sent to do, not yet reported.
 */
public class InstallTaskRecord {
    public String userId;
    public String packageName;
    public String reportId;
    public long taskId;
    public long adId;
    public long stepId;
    public int step;
}
