/*
 * A getter-only holder. time and points stay as text, so sorting or summing them needs parsing,
 * and an unfilled step reads 0, the value for no step.
 */
package net.youmi.overseas.android.mvp.model;

/**
 * One record of the user's tasks: the task, when, the points and the step it is for (0 for none).
 */
public class TaskRecordEntity {
    private long oid;
    private String name;
    private String time;
    private String points;
    private int step;
    private String stepTitle;

    public long getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getPoints() {
        return points;
    }

    public int getStep() {
        return step;
    }

    public String getStepTitle() {
        return stepTitle;
    }
}
