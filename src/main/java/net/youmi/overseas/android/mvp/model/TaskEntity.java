/*
 * A getter-only holder for one list row: id, name, icon text, conversion flow text and payout
 * text. An unfilled recordStatus reads 0, which is not the ongoing value 1.
 */
package net.youmi.overseas.android.mvp.model;

/**
 * One task of the list. recordStatus is 1 while the user has it ongoing.
 */
public class TaskEntity {
    private long id;
    private String name;
    private String icon;
    private String conversionFlow;
    private String payout;
    private int recordStatus;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getConversionFlow() {
        return conversionFlow;
    }

    public String getPayout() {
        return payout;
    }

    public int getRecordStatus() {
        return recordStatus;
    }
}
