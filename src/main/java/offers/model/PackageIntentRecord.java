/*
 * A public-field holder with no behavior. The intent is kept as text, and the ids tie the install
 * to its task, ad and step.
 */
package offers.model;

/**
 * A row of youmi_package_intent: an app the user was sent to install for a conversion, with the
 * intent to report once it is installed.
 */
public class PackageIntentRecord {
    public String userId;
    public String packageName;
    public String intent;
    public String reportId;
    public long taskId;
    public long adId;
    public long stepId;
    public int step;
}
