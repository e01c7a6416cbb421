/*
 * Mutable holder for a notice sent to selected classes and grades, with an SMS signature, a
 * save-as-template flag and the text; nothing here validates the values.
 */
package net.quatenex.szxy.nx.android.entity;

import java.util.List;

public class ClassNotice {

    /**
     * Both selection lists start null, not empty, until a setter runs, so check for null before
     * iterating.
     */
    private List<Clazz> selectedClassList;
    private List<Grade> selectedGradeList;
    /**
     * Unlike ColleagueMessage and DailyPerformance, smsSign starts null rather than empty.
     */
    private String smsSign;
    private boolean isSaveTemplate;
    private String content;

    public ClassNotice() {

    }

    public List<Clazz> getSelectedClassList() {
        return selectedClassList;
    }

    public void setSelectedClassList(List<Clazz> selectedClassList) {
        this.selectedClassList = selectedClassList;
    }

    public List<Grade> getSelectedGradeList() {
        return selectedGradeList;
    }

    public void setSelectedGradeList(List<Grade> selectedGradeList) {
        this.selectedGradeList = selectedGradeList;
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
