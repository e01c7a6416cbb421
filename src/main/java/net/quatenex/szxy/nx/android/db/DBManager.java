/*
 * Holds one shared instance of each of its DAO adapters in static fields. The fields are created
 * when the class loads and handed out by static getters, so every call to a given getter returns
 * the same object. The class is abstract and has only static members, so it is used without
 * instances. DaoFactory creates its own instances of several of the same adapter types, so an
 * adapter taken from each holder gives two separate objects.
 */
package net.quatenex.szxy.nx.android.db;

public abstract class DBManager {
    /**
     * The fields are not final, but no member of this class reassigns them, so each getter keeps
     * returning the instance created at class load.
     */
    private static ClassPhotoDaoAdapter classPhotoDaoAdapter = new ClassPhotoDaoAdapter();
    private static ClassShareDaoAdapter classShareDaoAdapter = new ClassShareDaoAdapter();
    private static ColumnDaoAdapter columnDaoAdapter = new ColumnDaoAdapter();
    private static EtohUserDaoAdapter etohUserDaoAdapter = new EtohUserDaoAdapter();
    private static MpBannerMiningDaoAdapter mpBannerMiningDaoAdapter = new MpBannerMiningDaoAdapter();
    private static MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
    private static MsgGroupDaoAdapter msgGroupDaoAdapter = new MsgGroupDaoAdapter();
    private static MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = new MsgGroupMemberDaoAdapter();
    private static MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    private static WebsiteConfigDaoAdapter websiteConfigDaoAdapter = new WebsiteConfigDaoAdapter();
    private static ColumnMiningDaoAdapter  columnMiningDaoAdapter = new ColumnMiningDaoAdapter();

    public static ClassPhotoDaoAdapter getClassPhotoDaoAdapter() {
        return classPhotoDaoAdapter;
    }

    public static ClassShareDaoAdapter getClassShareDaoAdapter() {
        return classShareDaoAdapter;
    }

    public static ColumnDaoAdapter getColumnDaoAdapter() {
        return columnDaoAdapter;
    }

    /**
     * EtohUserDaoAdapter and the message-group, group-member and website-config adapters are held
     * here but not in DaoFactory.
     */
    public static EtohUserDaoAdapter getEtohUserDaoAdapter() {
        return etohUserDaoAdapter;
    }

    public static MpBannerMiningDaoAdapter getMpBannerMiningDaoAdapter() {
        return mpBannerMiningDaoAdapter;
    }

    public static MsgDetailDaoAdapter getMsgDetailDaoAdapter() {
        return msgDetailDaoAdapter;
    }

    public static MsgGroupDaoAdapter getMsgGroupDaoAdapter() {
        return msgGroupDaoAdapter;
    }

    public static MsgGroupMemberDaoAdapter getMsgGroupMemberDaoAdapter() {
        return msgGroupMemberDaoAdapter;
    }

    public static MsgListDaoAdapter getMsgListDaoAdapter() {
        return msgListDaoAdapter;
    }

    public static WebsiteConfigDaoAdapter getWebsiteConfigDaoAdapter() {
        return websiteConfigDaoAdapter;
    }

    /**
     * ColumnMiningDaoAdapter is also created separately in DaoFactory, so this instance is not the
     * one that DaoFactory returns.
     */
    public static ColumnMiningDaoAdapter getColumnMiningDaoAdapter() {
        return columnMiningDaoAdapter;
    }
}
