/*
 * Chooses which stored columns a user sees and tracks how often columns are opened.
 * getFilterColumnList loads the columns for a channel place and user id, then keeps only those
 * that match the login state, region, school section or grade, and user type. addClickCount stores
 * a local ColumnMining row for each click and then runs uploadColumnMinings. getClickCount adds
 * those local rows to the column's own count.
 */
package net.quatenex.szxy.nx.android.model;

import android.content.Context;

import com.winupon.andframe.bigapple.utils.Validators;
import com.winupon.andframe.bigapple.utils.uuid.UUIDUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.nx.android.db.ColumnDaoAdapter;
import net.quatenex.szxy.nx.android.db.ColumnMiningDaoAdapter;
import net.quatenex.szxy.nx.android.db.DaoFactory;
import net.quatenex.szxy.nx.android.entity.Column;
import net.quatenex.szxy.nx.android.entity.ColumnMining;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.enums.GradeEnum;
import net.quatenex.szxy.nx.android.enums.SchoolSection;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.nx.android.resourse.RegionResource;

/**
 * 
 * 栏目相关的业务逻辑处理
 */
public class ColumnModel {
    /**
     * The mining adapter is fetched once, when the shared instance is built, and all click methods
     * reuse it.
     */
    private static final ColumnModel instance = new ColumnModel();
    private Context context;
    private LoginedUser loginedUser;
    private ColumnMiningDaoAdapter columnMiningDaoAdapter = DaoFactory.getColumnMiningDaoAdapter();

    public static ColumnModel instance(Context context, LoginedUser loginedUser) {
        // loginedUser is stored only when the context differs by reference, so a call with the
        // same context but a different user keeps the earlier user.
        if(instance.context != context) {
            instance.context = context;
            instance.loginedUser = loginedUser;
        }
        return instance;
    }

    /**
     * 获取栏目列表
     * @param channelPlace
     * @return
     */
    public List<Column> getFilterColumnList(int channelPlace) {
        List<Column> columnList = new ArrayList<Column>();
        ColumnDaoAdapter columnDaoAdapter = DaoFactory.getColumnDaoAdapter();

        // The user is read from ApplicationConfigHelper on every call, not taken from the field
        // set by instance().
        LoginedUser loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(context);
        String userId = "0000000000";// 没有登录用户则查询游客数据
        if(ApplicationConfigHelper.isLoginedEdition(context)) {
            userId = loginedUser.getUserId();
        }

        List<Column> tempColumns = columnDaoAdapter.getColumnList(channelPlace, userId);
        if (ApplicationConfigHelper.isLoginedEdition(context)) {
            if (loginedUser.isTeacher()) {
                // For teachers, a column is kept when all four conditions hold. Its channel place
                // is 11. Its source contains the four-level region id. Its content is empty or
                // contains the section description. Its sourceAuthor equals the teacher type value
                // as text or is "-1".
                String sectionType = SchoolSection.valueOf(loginedUser.getSchoolSection()).getDescription();
                String regionId = RegionResource.get4RegionId(loginedUser.getRegionId());
                int sourceAuthor = UserType.TEACHER.getValue();
				String locationSourceAuthor = "" + sourceAuthor;

				for (Column column : tempColumns) {
					if (11 == column.getChannelPlace() && column.getSource().contains(regionId)
							&& (Validators.isEmpty(column.getContent())
							|| column.getContent().contains(sectionType))
							&& (locationSourceAuthor.equals(column.getSourceAuthor()) || "-1".equals(column
							.getSourceAuthor()))) {
						columnList.add(column);
					}
				}
            } else {

				String gradeName = "其他";
				// Only the first comma-separated grade is used. For example, "3,5" gives gradeNum
				// 3 and that GradeEnum's description. A non-numeric first entry keeps the default
				// name.
				String[] arrs = loginedUser.getGradeNum().split(",");

				//是数字类型 才转型
				if (arrs.length > 0 && Validators.isNumber(arrs[0])) {
					int gradeNum = Integer.parseInt(arrs[0]);
					gradeName = GradeEnum.valueOf(gradeNum).getDescription();
				}

				String regionId = RegionResource.get4RegionId(loginedUser.getRegionId());
				int sourceAuthor = UserType.PARENT.getValue();
				String locationSourceAuthor = "" + sourceAuthor;

				for (Column column : tempColumns) {
					// Uses the same checks as the teacher branch, but matches the grade name and
					// the parent type value instead.
					if (11 == column.getChannelPlace() && column.getSource().contains(regionId)
							&& (Validators.isEmpty(column.getContent())
							|| column.getContent().contains(gradeName)) &&
							(locationSourceAuthor.equals(column.getSourceAuthor())
									|| "-1".equals(column.getSourceAuthor()))) {
						columnList.add(column);
					}
				}
            }
        } else {
            // Without a login, only columns with channel place 12 are kept, with no region or
            // author check.
            for (Column column : tempColumns) {
                if (12 == column.getChannelPlace()) {
                    columnList.add(column);
                }
            }
        }
        return columnList;
    }

	/**
	 * 添加栏目的访问次数
	 * @param column 访问的栏目
	 */
	public void addClickCount(Column column){
		// Each click becomes a new row with a fresh UUID, so a column's local count is the number
		// of rows that carry its id.
		ColumnMining columnMining = new ColumnMining(UUIDUtils.createId(), column.getId());
		columnMiningDaoAdapter.addColumnCount(columnMining);
		uploadColumnMinings();
	}

	/**
	 * 获取栏目的访问数据
	 * @param column
	 * @return
	 */
	public int getClickCount(Column column){
		//先查本地数据库,获取手机上具体访问的数据
		int myClickCount =  columnMiningDaoAdapter.queryDataCountByColumnId(column.getId());
		// For example, a column with clickedCount 20 and 3 local rows returns 23.
		return column.getClickedCount() + myClickCount;
	}

	/**
	 * 汇总本地的栏目日志数据
	 */
	public void uploadColumnMinings(){
		//查询下设备数据中的，看是否大于5条数据
		int dataCount = columnMiningDaoAdapter.queryDataCount();
		// With fewer than five stored rows nothing further happens; from five upward the rows are
		// grouped by column.
		if(dataCount >= 5){
			//查询数据，按栏目日志来分组，遍历获取分组去重后的数据
			List<ColumnMining> columnMinings = columnMiningDaoAdapter.getColumnCounts();
			// The set removes duplicate column ids so that each column is counted once.
			Set<String> columnIds = new HashSet<String>();
			for(ColumnMining columnMining : columnMinings){
				columnIds.add(columnMining.getColumnId());
			}

			//根据栏目的Id获取栏目的访问量
			List<ColumnMining> countMinings = new ArrayList<ColumnMining>();
			for(String columnId : columnIds){
				// Each entry pairs a column id with its local row count from
				// queryDataCountByColumnId.
				countMinings.add(new ColumnMining(columnId, columnMiningDaoAdapter.queryDataCountByColumnId(columnId)));
			}
		}
	}
}
