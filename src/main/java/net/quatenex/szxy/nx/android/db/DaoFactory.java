/*
 * A second static holder of DAO adapters: each one is created eagerly when the class loads and
 * returned by a static getter. Seven adapter types here are also created in DBManager, among them
 * ColumnDaoAdapter, ColumnMiningDaoAdapter and MsgListDaoAdapter. Code that takes one from each
 * holder therefore works on two different objects. MpModuleMiningDao and ElecGrowDaoAdapter can be
 * obtained only through this class.
 */
package net.quatenex.szxy.nx.android.db;

public abstract class DaoFactory {
    private static final MpModuleMiningDao mpmoduleminingdao = new MpModuleMiningDao();
    private static final ClassShareDaoAdapter classShareDaoAdapter = new ClassShareDaoAdapter();
    private static final MpBannerMiningDaoAdapter mpBannerMiningDaoAdapter = new MpBannerMiningDaoAdapter();
    private final static ColumnDaoAdapter columnDaoAdapter = new ColumnDaoAdapter();
    private final static ColumnMiningDaoAdapter columnMiningDaoAdapter = new ColumnMiningDaoAdapter();
    private final static ClassPhotoDaoAdapter classPhotoDaoAdapter = new ClassPhotoDaoAdapter();
    private final static ElecGrowDaoAdapter elecGrowDaoAdapter = new ElecGrowDaoAdapter();
    /**
     * Unlike the fields above, these two are not final, but nothing in this class reassigns them.
     */
    private static MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
    private static MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();

    public static MsgDetailDaoAdapter getMsgDetailDaoAdapter() {
        return msgDetailDaoAdapter;
    }

    public static MsgListDaoAdapter getMsgListDaoAdapter() {
        return msgListDaoAdapter;
    }
    
    public static ClassPhotoDaoAdapter getClassPhotoDaoAdapter() {
        return classPhotoDaoAdapter;
    }
    public static ElecGrowDaoAdapter getElecGrowDaoAdapter() {
        return elecGrowDaoAdapter;
    }

    public static MpModuleMiningDao getMpmoduleminingdao(){
        return mpmoduleminingdao;
    }

    public static ClassShareDaoAdapter getClassShareDaoAdapter() {
        return classShareDaoAdapter;
    }

    public static MpBannerMiningDaoAdapter getMpBannerMiningDaoAdapter() {
        return mpBannerMiningDaoAdapter;
    }

    public static ColumnDaoAdapter getColumnDaoAdapter() {
        return columnDaoAdapter;
    }

    public static ColumnMiningDaoAdapter getColumnMiningDaoAdapter() {
        return columnMiningDaoAdapter;
    }
}
