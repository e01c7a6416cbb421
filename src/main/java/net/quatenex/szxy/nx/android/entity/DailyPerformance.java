/*
 * Mutable holder for a daily performance message to receivers grouped by class id. It holds a flat
 * list of selected receivers, a Boolean for each class id and a list of chosen parents for each
 * class id. It also holds an SMS signature, a save-as-template flag and the text. The three
 * selection fields are independent, and nothing keeps them in step. With no explicit constructor,
 * every reference field starts null except smsSign.
 */
package net.quatenex.szxy.nx.android.entity;

import java.util.List;
import java.util.Map;

public class DailyPerformance {

    private List<EtohUser> selectedReceiverList;
    /**
     * Keyed by class id; this map and the per-class parent map do not read each other, so update
     * both together.
     */
    private Map<String, Boolean> classId2IsAllSelectedMap;
    private Map<String, List<EtohUser>> classId2SelectedParentMap;

    /**
     * Starts as an empty string, so getSmsSign returns empty rather than null until null is set
     * explicitly.
     */
    private String smsSign = "";
    private boolean isSaveTemplate;
    private String content;

    public List<EtohUser> getSelectedReceiverList() {
        return selectedReceiverList;
    }

    public void setSelectedReceiverList(List<EtohUser> selectedReceiverList) {
        this.selectedReceiverList = selectedReceiverList;
    }

    public String getSmsSign() {
        return smsSign;
    }

    public void setSmsSign(String smsSign) {
        this.smsSign = smsSign;
    }

    public boolean isSaveTemplate() {
        return isSaveTemplate;
    }

    public void setSaveTemplate(boolean isSaveTemplate) {
        this.isSaveTemplate = isSaveTemplate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, Boolean> getClassId2IsAllSelectedMap() {
        return classId2IsAllSelectedMap;
    }

    public void setClassId2IsAllSelectedMap(Map<String, Boolean> classId2IsAllSelectedMap) {
        this.classId2IsAllSelectedMap = classId2IsAllSelectedMap;
    }

    public Map<String, List<EtohUser>> getClassId2SelectedParentMap() {
        return classId2SelectedParentMap;
    }

    public void setClassId2SelectedParentMap(
            Map<String, List<EtohUser>> classId2SelectedParentMap) {
        this.classId2SelectedParentMap = classId2SelectedParentMap;
    }

}
