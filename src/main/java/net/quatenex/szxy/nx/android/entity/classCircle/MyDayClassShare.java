/*
 * Pairs one date string with the list of ShareContentDto entries that belong under it. It is a
 * plain holder, not Serializable, with no database mapping.
 */
package net.quatenex.szxy.nx.android.entity.classCircle;

import java.util.List;

public class MyDayClassShare {

    private String dateStr;
    private List<ShareContentDto> classShareList;

    public MyDayClassShare() {
    }

    /**
     * Keeps the given list reference itself, so later changes to that list show up through
     * getClassShareList.
     */
    public MyDayClassShare(String dateStr, List<ShareContentDto> classShareList) {
        this.dateStr = dateStr;
        this.classShareList = classShareList;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public List<ShareContentDto> getClassShareList() {
        return classShareList;
    }

    public void setClassShareList(List<ShareContentDto> classShareList) {
        this.classShareList = classShareList;
    }
}
