/*
 * Pairs one Schedule with its list of ClassScheduleDetail entries. The constructor and setters
 * store the given references without copying or checks, so null is accepted and the list is shared
 * with the caller.
 */
package net.quatenex.szxy.nx.android.entity.kaoqin;

import java.util.List;

public class ClassScheduleStatistic {
    private Schedule schedule;
    private List<ClassScheduleDetail> classScheduleDetailList;

    public ClassScheduleStatistic(Schedule schedule,
                                  List<ClassScheduleDetail> classScheduleDetailList) {
        super();
        this.schedule = schedule;
        this.classScheduleDetailList = classScheduleDetailList;
    }

    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<ClassScheduleDetail> getClassScheduleDetailList() {
        return classScheduleDetailList;
    }

    public void setClassScheduleDetailList(
            List<ClassScheduleDetail> classScheduleDetailList) {
        this.classScheduleDetailList = classScheduleDetailList;
    }

}
