/*
 * Serializable MsgList subclass with an extra int type, filled by copying fields from an existing
 * entry.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

public class MsgList4SystemGroup extends MsgList implements Serializable {

    private static final long serialVersionUID = -8727530411391709758L;

    private int type;

    public MsgList4SystemGroup(MsgList msgList) {
        copyFrom(msgList);
    }

    /**
     * Fields are copied by reference, so both objects share the same Date instances; msgType and
     * type are not copied. A null source leaves every field at its default.
     */
    public void copyFrom(MsgList msgList) {
        if (msgList == null) {
            return;
        }

        setToId(msgList.getToId());
        setToType(msgList.getToType());
        setAccountId(msgList.getAccountId());
        setModifyTime(msgList.getModifyTime());
        setContactModifyTime(msgList.getContactModifyTime());
        setName(msgList.getName());
        setLastMsg(msgList.getLastMsg());
        setUnreadedNum(msgList.getUnreadedNum());
        setAtmsg(msgList.isAtmsg());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
