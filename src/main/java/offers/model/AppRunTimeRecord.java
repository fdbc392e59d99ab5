/*
 * A public-field holder with no behavior. ranTime and targetTime share milliseconds, so 30000
 * against 60000 is half of the required run.
 */
package offers.model;

/**
 * A row of youmi_app_running_time: how long (ms) a target app has run, against the time it must run.
 */
public class AppRunTimeRecord {
    public String userId;
    public String packageName;
    public long ranTime;
    public long targetTime;
    public String reportId;
    public long taskId;
    public long adId;
    public long stepId;
    public int step;
}
