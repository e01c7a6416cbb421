/*
 * Local database store for elec_grow records and their praises and comments, built on BasicDao2.
 * Writes insert each record and pass its praises and comments to the ClassShareDaoAdapter from
 * DaoFactory. Reads query the records for an account and logged-in user, then fetch each record's
 * praises and comments from that adapter. Deletes remove the records plus the type-1 comments and
 * praises stored for the logged-in user.
 */
package net.quatenex.szxy.nx.android.db;

import android.database.Cursor;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.ElecGrow;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.util.DateUtils;

public class ElecGrowDaoAdapter extends BasicDao2 {
    /**
     * The bind order is account id, then logged-in user id; the newest records come first by
     * creation_time.
     */
    private static final String SQL_FIND_ELECGROW_BY_ACCOUNT_ID = "SELECT * FROM elec_grow WHERE account_id = ? and logined_user_id =? order by creation_time desc";

    /** 添加记录到本地 **/
    public void addBatchElecGrow(List<ElecGrow> elecGrowList) {
        if (elecGrowList == null || elecGrowList.size() == 0) {
            return;
        }
        for (ElecGrow elecGrow : elecGrowList) {
            // Each record's praise and comment lists are looped over directly, so they must be
            // non-null, even when empty.
            insert("elec_grow", null, elecGrow.toContentValues());
            List<ClassSharePraise> praises = elecGrow.getPraiseList();
            List<ClassComment> comments = elecGrow.getCommentList();
            for (ClassSharePraise praise : praises) {
                // topUserId is copied from the praise's own userId, and each praise and comment
                // takes the parent record's logined user id so it is stored under the same user.
                praise.setTopUserId(praise.getUserId());
                praise.setLoginedUserId(elecGrow.getLoginedUserId());
            }
            DaoFactory.getClassShareDaoAdapter().addBatchPraise(praises);
            for (ClassComment comment : comments) {
                comment.setLoginedUserId(elecGrow.getLoginedUserId());
            }
            DaoFactory.getClassShareDaoAdapter().addComments(comments);
        }
    }

    public void addElecGrow(ElecGrow elecGrow) {
        if (elecGrow != null) {
            insert("elec_grow", null, elecGrow.toContentValues());
        }
    }

    public List<ElecGrow> getElecGrowByAccountId(String accountId, String loginedUserId) {
        List<ElecGrow> elecGrowList = new ArrayList<ElecGrow>();
        Map<String, List<ClassSharePraise>> topId2PraiseMap = new HashMap<String, List<ClassSharePraise>>();
        Map<String, List<ClassComment>> topId2CommentMap = new HashMap<String, List<ClassComment>>();
        elecGrowList = query(SQL_FIND_ELECGROW_BY_ACCOUNT_ID, new String[] { accountId,
                loginedUserId }, new MultiRowElecGrowMapper());
        for (ElecGrow elecGrow : elecGrowList) {
            // Each record costs two more queries, so N records mean 1 + 2N queries. The maps are
            // keyed by record id, and a record with no praises or comments gets whatever the map
            // holds for its id, which can be null.
            topId2PraiseMap = DaoFactory.getClassShareDaoAdapter().getTopId2PraiseMap(elecGrow.getId(),
                    loginedUserId);
            elecGrow.setPraiseList(topId2PraiseMap.get(elecGrow.getId()));

            topId2CommentMap = DaoFactory.getClassShareDaoAdapter().getTopId2CommentMap(elecGrow.getId(),
                    loginedUserId);
            elecGrow.setCommentList(topId2CommentMap.get(elecGrow.getId()));
        }

        return elecGrowList;
    }

    public boolean deleteElecGrow(String accountId, String loginedUserId){

        boolean falg = false;
        if (accountId != null) {
            // Only the logged-in user id filters these deletes; accountId merely decides whether
            // they run at all. Every elec_grow row for that user goes, whatever its account, while
            // comments and praises are limited to rows with type 1.
            delete("elec_grow", "logined_user_id=?", new String[] { loginedUserId });
            delete("mp_common_class_share_comment", "logined_user_id=? and type=1",
                    new String[] { loginedUserId });
            delete("mp_common_class_share_praise", "logined_user_id=? and type=1",
                    new String[] { loginedUserId });
            falg = true;
        }
        // Returns true whenever accountId is non-null, without checking how many rows were
        // removed.
        return falg;
    }

    class MultiRowElecGrowMapper implements MultiRowMapper<ElecGrow> {
        @Override
        public ElecGrow mapRow(Cursor rs, int rowNum) throws SQLException {
            ElecGrow elecGrow = new ElecGrow();
            elecGrow.setId(rs.getString(rs.getColumnIndex("id")));
            elecGrow.setAccountId(rs.getString(rs.getColumnIndex("account_id")));
            elecGrow.setContent(rs.getString(rs.getColumnIndex("content")));
            // creation_time is read as a string and parsed back with DateUtils; praise and comment
            // lists are not filled here but by getElecGrowByAccountId.
            elecGrow.setCreationTime(DateUtils.string2DateTime(rs.getString(rs
                    .getColumnIndex("creation_time"))));
            elecGrow.setType(rs.getInt(rs.getColumnIndex("elec_grow_type")));
            elecGrow.setTeacherId(rs.getString(rs.getColumnIndex("teacher_id")));
            elecGrow.setLocalImageUrl(rs.getString(rs.getColumnIndex("local_image_url")));
            elecGrow.setLoginedUserId(rs.getString(rs.getColumnIndex("logined_user_id")));

            return elecGrow;
        }
    }

}
