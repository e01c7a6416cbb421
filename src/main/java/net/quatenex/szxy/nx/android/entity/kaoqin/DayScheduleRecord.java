/*
 * Holds, for one student name and one date string, the list of ScheduleRecordDetail entries, each
 * a time string paired with a type string.
 */
package net.quatenex.szxy.nx.android.entity.kaoqin;

import java.util.ArrayList;

public class DayScheduleRecord {
    private String stuName;// 学生姓名
    private String recordDateStr;
    /**
     * Declared as ArrayList rather than List, so the constructor and setter accept only that
     * class. The reference is stored and returned unchanged, so it stays shared with whoever
     * passed it in.
     */
    private ArrayList<ScheduleRecordDetail> scheduleRecordDetailList;

    public DayScheduleRecord(String stuName, String recordDateStr, ArrayList<ScheduleRecordDetail> scheduleRecordDetailList) {
        super();
        this.stuName = stuName;
        this.recordDateStr = recordDateStr;
        this.scheduleRecordDetailList = scheduleRecordDetailList;
    }

    public String getStuName() {
        return stuName;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    public String getRecordDateStr() {
        return recordDateStr;
    }

    public void setRecordDateStr(String recordDateStr) {
        this.recordDateStr = recordDateStr;
    }

    public ArrayList<ScheduleRecordDetail> getScheduleRecordDetailList() {
        return scheduleRecordDetailList;
    }

    public void setScheduleRecordDetailList(ArrayList<ScheduleRecordDetail> scheduleRecordDetailList) {
        this.scheduleRecordDetailList = scheduleRecordDetailList;
    }

}
