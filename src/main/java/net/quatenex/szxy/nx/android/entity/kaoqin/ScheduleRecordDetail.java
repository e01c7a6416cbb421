/*
 * Serializable pair of strings, a record time and a schedule type. Both are already-formatted text
 * rather than Date or enum values, and both are set through the constructor or setters without
 * checks.
 */
package net.quatenex.szxy.nx.android.entity.kaoqin;

import java.io.Serializable;

public class ScheduleRecordDetail implements Serializable {

    private static final long serialVersionUID = -1205447157640050338L;

    private String recordTimeStr;
    private String scheduleType;

    public ScheduleRecordDetail(String recordTimeStr, String scheduleType) {
        super();
        this.recordTimeStr = recordTimeStr;
        this.scheduleType = scheduleType;
    }

    public String getRecordTimeStr() {
        return recordTimeStr;
    }

    public void setRecordTimeStr(String recordTimeStr) {
        this.recordTimeStr = recordTimeStr;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(String scheduleType) {
        this.scheduleType = scheduleType;
    }

    /**
     * Static accessor for the serialization constant; it reads no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
