/*
 * Serializable holder of usage counters for the period named by dateDescription. It holds two SMS
 * counts plus a total and a used family phone time, all plain ints that are set and read
 * independently with nothing derived.
 */
package net.quatenex.szxy.nx.android.entity.sx;

import java.io.Serializable;

public class TrafficInfo implements Serializable {

    private static final long serialVersionUID = -5301775188178636285L;
    private int messageTypeSmsCount;

    private String dateDescription;

    private int stakeoutSmsCount;

    /**
     * No remaining-time field exists. A caller needing it subtracts useredFamilyPhoneTime from
     * this value (100 and 30 give 70), and nothing here stops the used value from exceeding the
     * total.
     */
    private int totalFamilyPhoneTime;

    private int useredFamilyPhoneTime;

    public String getDateDescription() {
        return dateDescription;
    }

    public void setDateDescription(String dateDescription) {
        this.dateDescription = dateDescription;
    }

    public int getMessageTypeSmsCount() {
        return messageTypeSmsCount;
    }

    public void setMessageTypeSmsCount(int messageTypeSmsCount) {
        this.messageTypeSmsCount = messageTypeSmsCount;
    }

    public int getStakeoutSmsCount() {
        return stakeoutSmsCount;
    }

    public void setStakeoutSmsCount(int stakeoutSmsCount) {
        this.stakeoutSmsCount = stakeoutSmsCount;
    }

    public int getTotalFamilyPhoneTime() {
        return totalFamilyPhoneTime;
    }

    public void setTotalFamilyPhoneTime(int totalFamilyPhoneTime) {
        this.totalFamilyPhoneTime = totalFamilyPhoneTime;
    }

    public int getUseredFamilyPhoneTime() {
        return useredFamilyPhoneTime;
    }

    public void setUseredFamilyPhoneTime(int useredFamilyPhoneTime) {
        this.useredFamilyPhoneTime = useredFamilyPhoneTime;
    }

}
