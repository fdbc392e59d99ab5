/*
 * A getter-only holder for one task: its id, name, icon, target package, total payout as text, and
 * its steps in a nested TaskStep list. Payouts stay strings, so nothing here does arithmetic on
 * them.
 */
package net.youmi.overseas.android.mvp.model;

import java.util.List;

/**
 * A task with its steps. currentStep is 1-based.
 */
public class TaskDetailEntity {
    private long oid;
    private String name;
    private String icon;
    private String packageName;
    private String totPayout;
    /**
     * A value of 2 points at the step whose step field is 2; that step sits at index 1 only if the
     * list is in step order.
     */
    private int currentStep;
    /**
     * Null when the data had no steps; nothing here substitutes an empty list.
     */
    private List<TaskStep> taskStepList;

    public long getOid() {
        return oid;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTotPayout() {
        return totPayout;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public List<TaskStep> getTaskStepList() {
        return taskStepList;
    }

    /**
     * One step. payoutType 1 opens a page, 2 installs an app, 3 runs an app for
     * experienceDuration seconds; recordStatus 1 is ongoing, 2 rewarded; remainClickInterval is
     * the seconds until the step may be done again.
     */
    public static class TaskStep {
        private long id;
        private int step;
        private String title;
        private String description;
        private String payout;
        private int payoutType;
        private String actionLink;
        private int recordStatus;
        /**
         * Counted in seconds, so 90 means a wait of one and a half minutes.
         */
        private long remainClickInterval;
        /**
         * The seconds the app must run for a payoutType 3 step; 120 asks for two minutes.
         */
        private int experienceDuration;

        public long getId() {
            return id;
        }

        public int getStep() {
            return step;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public String getPayout() {
            return payout;
        }

        public int getPayoutType() {
            return payoutType;
        }

        public String getActionLink() {
            return actionLink;
        }

        public int getRecordStatus() {
            return recordStatus;
        }

        public long getRemainClickInterval() {
            return remainClickInterval;
        }

        public int getExperienceDuration() {
            return experienceDuration;
        }
    }
}
