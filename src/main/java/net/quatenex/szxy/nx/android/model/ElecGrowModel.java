/*
 * Gives screens one shared entry point to the stored growth records. Every method forwards to the
 * DAO from DaoFactory. The read and delete calls also pass the signed-in user's id, taken from the
 * LoginedUser argument, so rows are matched by account and user together.
 */
package net.quatenex.szxy.nx.android.model;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.nx.android.db.DaoFactory;
import net.quatenex.szxy.nx.android.entity.ElecGrow;
import net.quatenex.szxy.nx.android.entity.LoginedUser;

public class ElecGrowModel {

    private static final ElecGrowModel elecGrowModelInstance = new ElecGrowModel();
    
    private Context context;
    
    
    /**
     * Always returns the same instance; the stored context is replaced by the caller's whenever it
     * differs, so it holds whichever context asked last.
     */
    public static ElecGrowModel instance(Context context) {
        if (elecGrowModelInstance.context != context) {
            elecGrowModelInstance.context = context;
        }
        return elecGrowModelInstance;
    }
    
    public void addBatchElecGrow(List<ElecGrow> elecGrowList) {
        DaoFactory.getElecGrowDaoAdapter().addBatchElecGrow(elecGrowList);
    }
    
    public void addElecGrow(ElecGrow elecGrow) {
        DaoFactory.getElecGrowDaoAdapter().addElecGrow(elecGrow);
    }
    
    /**
     * loginedUser must not be null, because its user id is read before the DAO is called.
     */
    public List<ElecGrow> getElecGrowByAccountId(String accountId,LoginedUser loginedUser) {
        return DaoFactory.getElecGrowDaoAdapter().getElecGrowByAccountId(accountId,loginedUser.getUserId());
    }
    
    public boolean deleterElecGrow(String accountId,LoginedUser loginedUser) {
        return DaoFactory.getElecGrowDaoAdapter().deleteElecGrow(accountId,loginedUser.getUserId());
    }
    
}
