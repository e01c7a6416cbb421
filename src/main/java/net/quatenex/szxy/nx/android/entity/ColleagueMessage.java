/*
 * Mutable holder for a message to colleagues chosen by group. One map holds a Boolean for each
 * group id, another holds the users picked for each group id, and a flat list holds every selected
 * receiver. Nothing here keeps these three in step, so whoever fills them must update them
 * together. It also carries an SMS signature, a save-as-template flag and the text.
 */
package net.quatenex.szxy.nx.android.entity;

import java.util.List;
import java.util.Map;

public class ColleagueMessage {

    /**
     * Keyed by group id; the map is null until set, so a lookup on an unset holder throws
     * NullPointerException.
     */
    private Map<String, Boolean> groupId2IsAllSelectedMap;
    private Map<String, List<EtohUser>> groupId2SelectedReceiverListMap;
    /**
     * Separate from the per-group lists; the same user may appear in both.
     */
    private List<EtohUser> allSelectedReceiverList;

    /**
     * Starts as an empty string, so getSmsSign returns empty rather than null until null is set
     * explicitly.
     */
    private String smsSign = "";
    private boolean isSaveTemplate;
    private String content;

    public ColleagueMessage() {

    }

    public Map<String, Boolean> getGroupId2IsAllSelectedMap() {
        return groupId2IsAllSelectedMap;
    }

    public void setGroupId2IsAllSelectedMap(Map<String, Boolean> groupId2IsAllSelectedMap) {
        this.groupId2IsAllSelectedMap = groupId2IsAllSelectedMap;
    }

    public Map<String, List<EtohUser>> getGroupId2SelectedReceiverListMap() {
        return groupId2SelectedReceiverListMap;
    }

    public void setGroupId2SelectedReceiverListMap(
            Map<String, List<EtohUser>> groupId2SelectedReceiverListMap) {
        this.groupId2SelectedReceiverListMap = groupId2SelectedReceiverListMap;
    }

    public List<EtohUser> getAllSelectedReceiverList() {
        return allSelectedReceiverList;
    }

    public void setAllSelectedReceiverList(List<EtohUser> allSelectedReceiverList) {
        this.allSelectedReceiverList = allSelectedReceiverList;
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

}
