/*
 * Menu entry data that adds a user, an activity class, a Bundle and an account id to the empty
 * BaseMenuDto, each held in a plain mutable field with a getter and a setter.
 */
package net.quatenex.szxy.nx.android.entity;

import android.os.Bundle;

public class ActivityMenuDto extends BaseMenuDto {

    private EtohUser user;
    /**
     * Any Class is accepted here; nothing checks that it names an Activity subclass.
     */
    private Class<?> activityClass;
    private Bundle bundle;
    private String accountId;

    public ActivityMenuDto() {

    }

    /**
     * Leaves accountId null; set it afterwards with setAccountId when it is needed.
     */
    public ActivityMenuDto(EtohUser user, Class<?> activityClass, Bundle bundle) {
        this.user = user;
        this.activityClass = activityClass;
        this.bundle = bundle;
    }

    public EtohUser getUser() {
        return user;
    }

    public void setUser(EtohUser user) {
        this.user = user;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

}
