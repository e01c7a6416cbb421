/*
 * Persists class-circle shares, their praises and their comments in three tables linked by top_id.
 * Batch share inserts stamp every child row with the share's logined_user_id, and the per-account
 * reads match on that column. The getTopId...Map variants without an account argument read every
 * row of a topic, and ClassPhotoDaoAdapter uses those. A user's own shares can also be returned
 * grouped into per-day buckets. Deletions work by row id, by account, or by account and author
 * together.
 */
package net.quatenex.szxy.nx.android.db;

import android.database.Cursor;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;
import com.winupon.andframe.bigapple.db.callback.SingleRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.nx.android.entity.classCircle.ShareContentDto;
import net.quatenex.szxy.nx.android.util.DateUtils;

/**
 * 班级圈DB操作
 * 
 */
public class ClassShareDaoAdapter extends BasicDao2 {
	// 多条数据查询
	private static final String SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID = "SELECT * FROM mp_common_class_share where logined_user_id = ? order by creation_time desc";
	/**
	 * Per-account comment queries return a topic's comments oldest first, while per-account praise
	 * queries return newest first.
	 */
	private static final String SQL_FIND_COMMENT_BY_TOP_ID = "select * from mp_common_class_share_comment where top_id = ? and logined_user_id = ? order by creation_time asc";
	private static final String SQL_FIND_PRAISE_BY_TOP_ID = "select * from mp_common_class_share_praise where top_id = ? and logined_user_id = ? order by creation_time desc";
	/**
	 * With no account filter, comments come newest first, the opposite of the per-account comment
	 * query.
	 */
	private static final String SQL_FIND_CLASSPHOTO_COMMENT_BY_TOP_ID = "select * from mp_common_class_share_comment where top_id = ? order by creation_time desc";
	private static final String SQL_FIND_CLASSPHOT_PRAISE_BY_TOP_ID = "select * from mp_common_class_share_praise where top_id = ? order by creation_time desc";
	/**
	 * getMyClassShareByUserId binds the same id to both placeholders.
	 */
	private static final String SQL_FIND_MY_CLASS_SHARE_BY_USER_ID = "SELECT * FROM mp_common_class_share where user_id = ? and logined_user_id = ?";
	// 单条记录查询
	private static final String SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID_BY_ID = "SELECT * FROM mp_common_class_share where logined_user_id = ? and id = ?";

	/**
	 * 添加主题
	 * 
	 * @param classShare
	 * @return
	 */
	public boolean addShare(ClassShare classShare) {
		// The result is false only for a null share; the insert's own outcome is not checked.
		if (null == classShare) {
			return false;
		}
		insert("mp_common_class_share", null, classShare.toContentValues());
		return true;
	}

	/**
	 * 添加主题赞
	 * 
	 * @param cp
	 * @return
	 */
	public boolean addPraise(ClassSharePraise cp) {
		if (null == cp) {
			return false;
		}
		insert("mp_common_class_share_praise", null, cp.toContentValues());
		return true;
	}

	/**
	 * Each praise becomes one insert; a null or empty list does nothing.
	 */
	public void addBatchPraise(List<ClassSharePraise> praiseList) {
		if (praiseList == null || praiseList.size() == 0) {
			return;
		} else {
			for (ClassSharePraise classSharePraise : praiseList) {
				insert("mp_common_class_share_praise", null,
						classSharePraise.toContentValues());
			}
		}

	}

	/**
	 * 取消赞
	 */
	public boolean cancelPraise(String topId, String userId) {
		// Removes every praise by this user on the topic across all logged-in accounts, because
		// logined_user_id is not part of the condition.
		if (topId == null || userId == null)
			return false;
		else {
			delete("mp_common_class_share_praise",
					"top_id =? AND user_id =? ", new String[] { topId, userId });
			return true;
		}
	}

	/**
	 * 添加主题信息
	 * 
	 * @param shareList
	 */
	public void addBatchShare(List<ClassShare> shareList) {
		// Each share is inserted before its praises and comments.
		if (shareList == null || shareList.size() == 0) {
			return;
		} else {
			for (ClassShare classShare : shareList) {
				// 先插入对象
				insert("mp_common_class_share", null,
						classShare.toContentValues());
				// 得到该条主题的所有点赞
				List<ClassSharePraise> praiseList = classShare.getPraiseList();
				// 得到该条主题的所有评论
				List<ClassComment> commentList = classShare.getCommentList();
				// 给该主题下的所有点赞加上登陆账号和主题用户
				for (ClassSharePraise classSharePraise : praiseList) {
					// Children take the share's logined_user_id, and praises also take the share's
					// author as topUserId, so that getTopId2PraiseMap and getTopId2CommentMap find
					// them later. Both lists must be non-null, since they are iterated before the
					// null checks in addBatchPraise and addComments.
					classSharePraise.setLoginedUserId(classShare
							.getLoginedUserId());
					classSharePraise.setTopUserId(classShare.getUserId());
				}
				addBatchPraise(praiseList);
				// 给该主题下的所有回复加上登陆账号
				for (ClassComment comment : commentList) {
					comment.setLoginedUserId(classShare.getLoginedUserId());
				}
				addComments(commentList);
			}
		}
	}

	/**
	 * 通过Id找赞信息
	 * 
	 * @param topId
	 * @param loginedUserId
	 * @return
	 */
	public Map<String, List<ClassSharePraise>> getTopId2PraiseMap(
			String topId, String loginedUserId) {
		// Returns a one-entry map from topId to that topic's praises for the account.
		Map<String, List<ClassSharePraise>> praiseMap = new HashMap<String, List<ClassSharePraise>>();
		List<ClassSharePraise> praises = query(SQL_FIND_PRAISE_BY_TOP_ID,
				new String[] { topId, loginedUserId }, new MultiRowPraiseMapper());
		praiseMap.put(topId, praises);
		return praiseMap;
	}

	/**
	 * 通过userId找成长信息
	 * 
	 * @param userId
	 * @return 我的成长信息列表
	 */
	public List<MyDayClassShare> getMyClassShareByUserId(String userId) {
		List<ClassShare> myShares = new ArrayList<ClassShare>();
		// Binding the id as both author and account returns only the user's own shares stored
		// under their own account. No praise or comment lists are loaded.
		myShares = query(SQL_FIND_MY_CLASS_SHARE_BY_USER_ID, new String[] {
				userId, userId }, new MMultiRowMapper());
		List<ShareContentDto> shareDtos = new ArrayList<ShareContentDto>();
		for (ClassShare classShare : myShares) {
			shareDtos.add(new ShareContentDto(classShare));
		}
		return sortMyClassShareListByDay(shareDtos);
	}

	/**
	 * 按照时间顺序来组织每条记录
	 * 
	 * @param contentListFp
	 * @return
	 */
	public List<MyDayClassShare> sortMyClassShareListByDay(
			List<ShareContentDto> contentListFp) {
		// Say three shares fall on two different days, two on one day and one on the other. The
		// result is then two MyDayClassShare entries, and the two items on their day are ordered
		// by ascending time. Days are ordered in reverse string order of DateUtils' day strings.
		List<MyDayClassShare> blItemsDay = new ArrayList<MyDayClassShare>();
		// The TreeSet collapses shares from the same day into one key.
		Set<String> daySet = new TreeSet<String>();// 存储时间（某一天）
		String str = "";
		// 取出每一天
		for (ShareContentDto shareContentDto : contentListFp) {
			str = DateUtils.date2StringByDay(new Date(shareContentDto
					.getCreationTime()));
			daySet.add(str);
		}
		List<String> listTime = new ArrayList<String>(daySet);
		sortDateList(listTime);
		// 查找某一天的记录
		for (String date : listTime) {

			List<ShareContentDto> dayContentList = new ArrayList<ShareContentDto>();// 所有的某一天的记录
			for (ShareContentDto shareContentDto : contentListFp) {
				if (date.equals(DateUtils.date2StringByDay(new Date(
						shareContentDto.getCreationTime())))) {
					dayContentList.add(shareContentDto);
				}
			}
			// 将某一天的记录按时间排列
			sortList(dayContentList);
			MyDayClassShare mDayClassShare = new MyDayClassShare(date,
					dayContentList);
			blItemsDay.add(mDayClassShare);
		}
		return blItemsDay;
	}

	// 对时间进行逆序排序
	public void sortDateList(List<String> lists) {
		// Negating compareTo reverses natural string order. The negation cannot overflow, because
		// String.compareTo returns a character or length difference.
		Collections.sort(lists, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return -o1.compareTo(o2);
			}
		});

	}

	// 对某一天的记录按时间排列，较晚的记录排在后面
	public void sortList(List<ShareContentDto> dayContentList) {
		// Sorts ascending by creation time. Equal times keep their input order, because
		// Collections.sort is stable.
		Collections.sort(dayContentList, new Comparator<ShareContentDto>() {

			@Override
			public int compare(ShareContentDto obj1, ShareContentDto obj2) {
				Date dt1 = new Date(obj1.getCreationTime());
				Date dt2 = new Date(obj2.getCreationTime());
				if (dt1.after(dt2)) {
					return 1;
				} else if (dt1.before(dt2)) {
					return -1;
				} else {
					return 0;
				}
			}
		});

	}

	/**
	 * Unlike getTopId2PraiseMap, this has no logined_user_id filter, so it also returns praises
	 * stored with an empty account.
	 */
	public Map<String, List<ClassSharePraise>> getTopIdPraiseMap(String topId) {
		Map<String, List<ClassSharePraise>> praiseMap = new HashMap<String, List<ClassSharePraise>>();
		List<ClassSharePraise> praises = query(SQL_FIND_CLASSPHOT_PRAISE_BY_TOP_ID,
				new String[] { topId }, new MultiRowPraiseMapper());
		praiseMap.put(topId, praises);
		return praiseMap;
	}

	/**
	 * 通过登录用户id找主题信息
	 * 
	 * @param loginedUserId
	 * @return
	 */
	public List<ClassShare> getShareListByUserId(String loginedUserId) {
		List<ClassShare> shares = new ArrayList<ClassShare>();
		Map<String, List<ClassSharePraise>> sharePraiseMap = new HashMap<String, List<ClassSharePraise>>();
		Map<String, List<ClassComment>> shareCommentMap = new HashMap<String, List<ClassComment>>();
		// Every share then costs two more queries, and both are filtered by the same account.
		shares = query(SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID, new String[] {
				loginedUserId, }, new MMultiRowMapper());
		for (ClassShare classShare : shares) {
			sharePraiseMap = getTopId2PraiseMap(classShare.getId(),
					loginedUserId);
			classShare
					.setPraiseList(sharePraiseMap.get(classShare.getId()));
			shareCommentMap = getTopId2CommentMap(classShare.getId(),
					loginedUserId);
			classShare.setCommentList(shareCommentMap.get(classShare.getId()));
		}
		return shares;
	}

	/**
	 * 通过ID找所编辑班级主题信息
	 * 
	 * @param userId
	 * @param id
	 * @return
	 */
	public ClassShare getClassShareByID(String userId, String id) {
		// The userId argument is bound to logined_user_id, not user_id.
		ClassShare classShare = new ClassShare();
		Map<String, List<ClassSharePraise>> sharePraiseMap = new HashMap<String, List<ClassSharePraise>>();
		Map<String, List<ClassComment>> shareCommentMap = new HashMap<String, List<ClassComment>>();
		classShare = query(SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID_BY_ID,
				new String[] { userId, id }, new SingleClassShareInfo());
		// A null result from the single-row query means no matching share; null is returned before
		// any lists are attached.
		if (classShare == null) {
			return null;
		}
		sharePraiseMap = getTopId2PraiseMap(id, userId);
		shareCommentMap = getTopId2CommentMap(id, userId);
		classShare.setCommentList(shareCommentMap.get(id));
		classShare.setPraiseList(sharePraiseMap.get(id));
		return classShare;
	}

	/**
	 * 删除loginedUserId所有的主题表信息
	 * 
	 * @param loginedUserId
	 */
	public void removeAllClassShareByUserId(String loginedUserId) {
		// Only rows stamped with this account are removed. Rows stored with an empty
		// logined_user_id are not matched by a non-empty id.
		delete("mp_common_class_share_praise", "logined_user_id=?",
				new String[] { loginedUserId });
		delete("mp_common_class_share", "logined_user_id=?",
				new String[] { loginedUserId });
		delete("mp_common_class_share_comment", "logined_user_id=?",
				new String[] { loginedUserId });
	}

	// 删除登录用户下指定用户的主题、点赞和评论
	public void removeAllClassShareByLogIdUserId(String loginedUserId,
			String userId) {
		// user_id is each row's own author. So this removes the user's praises, shares and
		// comments, but not other users' praises or comments on that user's shares.
		delete("mp_common_class_share_praise",
				"logined_user_id=? and user_id=?", new String[] {
						loginedUserId, userId });
		delete("mp_common_class_share", "logined_user_id=? and user_id=?",
				new String[] { loginedUserId, userId });
		delete("mp_common_class_share_comment",
				"logined_user_id=? and user_id=?", new String[] {
						loginedUserId, userId });
	}

	/**
	 * 批量添加回复
	 * 
	 * @param commentlist
	 */
	public void addComments(List<ClassComment> commentlist) {
		// A null or empty list writes nothing; otherwise each comment becomes one insert.
		if (commentlist == null || commentlist.size() == 0) {
			return;
		} else {
			for (ClassComment classComment : commentlist) {
				insert("mp_common_class_share_comment", null,
						classComment.toContentValues());
			}
		}
	}

	/**
	 * 添加回复
	 * 
	 * @param classComment
	 */
	public void addComment(ClassComment classComment) {
		// A null comment is ignored silently.
		if (classComment == null) {
			return;
		}
		insert("mp_common_class_share_comment", null,
				classComment.toContentValues());
	}

	/**
	 * 通过主题id找评论信息
	 * 
	 * @param topId
	 * @param loginedUserId
	 * @return
	 */
	public Map<String, List<ClassComment>> getTopId2CommentMap(String topId,
			String loginedUserId) {
		Map<String, List<ClassComment>> commentMap = new HashMap<String, List<ClassComment>>();
		List<ClassComment> comments = query(SQL_FIND_COMMENT_BY_TOP_ID,
				new String[] { topId, loginedUserId },
				new MultiRowCommentMapper());
		// Returns a one-entry map keyed by topId, in the same shape as the praise maps.
		commentMap.put(topId, comments);
		return commentMap;
	}

	/**
	 * 通过主题id找评论信息（不限登录用户）
	 * 
	 * @param topId
	 * @return
	 */
	public Map<String, List<ClassComment>> getTopIdCommentMap(String topId) {
		Map<String, List<ClassComment>> commentMap = new HashMap<String, List<ClassComment>>();
		// Has no account filter, so comments stored with an empty logined_user_id are included.
		List<ClassComment> comment = query(
				SQL_FIND_CLASSPHOTO_COMMENT_BY_TOP_ID,
				new String[] { topId }, new MultiRowCommentMapper());
		commentMap.put(topId, comment);
		return commentMap;
	}

	/**
	 * 删除评论信息
	 * 
	 * @param classCommentId
	 * @return
	 */
	public boolean deleteCommentById(String classCommentId) {
		if (null == classCommentId) {
			return false;
		}
		// Returns true whenever the id is non-null, even if no row matched.
		delete("mp_common_class_share_comment", "id=?",
				new String[] { classCommentId });
		return true;
	}

	/**
	 * 删除主题信息
	 * 
	 * @param classShareId
	 * @return
	 */
	public boolean deleteClassShareById(String classShareId) {
		if (classShareId == null) {
			return false;
		}
		// Deletes only the share row; praise and comment rows carrying its top_id remain.
		delete("mp_common_class_share", "id=?",
				new String[] { classShareId });
		return true;
	}

	/**
	 * Delegates to MMultiRowMapper, which ignores the fixed index argument.
	 */
	class SingleClassShareInfo implements SingleRowMapper<ClassShare> {

		@Override
		public ClassShare mapRow(Cursor c) throws SQLException {
			return new MMultiRowMapper().mapRow(c, 1);
		}

	}

	class MMultiRowMapper implements MultiRowMapper<ClassShare> {

		@Override
		public ClassShare mapRow(Cursor c, int index) throws SQLException {
			// Each named column must exist in the cursor, because getColumnIndex returns -1 for an
			// unknown name.
			ClassShare classShare = new ClassShare();
			classShare.setId(c.getString(c.getColumnIndex("id")));
			classShare.setClassId(c.getString(c.getColumnIndex("class_id")));
			classShare.setUserId(c.getString(c.getColumnIndex("user_id")));
			classShare.setWords(c.getString(c.getColumnIndex("words")));
			classShare.setRealName(c.getString(c.getColumnIndex("real_name")));
			classShare.setPics(c.getString(c.getColumnIndex("pics")));
			classShare.setSounds(c.getString(c.getColumnIndex("sounds")));
			classShare.setTimeLength(c.getInt(c.getColumnIndex("time_length")));
			classShare.setShareType(c.getInt(c.getColumnIndex("share_type")));
			classShare.setTopId(c.getString(c.getColumnIndex("top_id")));
			classShare.setReplyUserId(c.getString(c
					.getColumnIndex("reply_user_id")));
			classShare.setReplyName(c.getString(c.getColumnIndex("reply_name")));
			classShare.setLoginedUserId(c.getString(c
					.getColumnIndex("logined_user_id")));
			// creation_time holds milliseconds as text, so a null or non-numeric value makes
			// Long.parseLong throw NumberFormatException.
			classShare.setCreationTime(Long.parseLong((c.getString(c
					.getColumnIndex("creation_time")))));
			classShare.setHeadIconUrl(c.getString(c
					.getColumnIndex("head_icon_url")));
            classShare.setVideoTimeLength(c.getInt(c.getColumnIndex("video_time_length")));
            classShare.setVideos(c.getString(c.getColumnIndex("videos")));
            classShare.setLinks(c.getString(c.getColumnIndex("links")));
            // This column name is camelCase, unlike the others, and must match the table exactly.
            classShare.setLinkTexts(c.getString(c.getColumnIndex("linkTexts")));
            classShare.setIslocal(c.getString(c.getColumnIndex("is_local")));
			return classShare;
		}

	}

	/**
	 * Builds a ClassComment from one comment row, parsing creation_time the same way as the share
	 * mapper.
	 */
	class MultiRowCommentMapper implements MultiRowMapper<ClassComment> {

		@Override
		public ClassComment mapRow(Cursor c, int index) throws SQLException {
			ClassComment classComment = new ClassComment();
			classComment.setId(c.getString(c.getColumnIndex("id")));
			classComment.setUserId(c.getString(c.getColumnIndex("user_id")));
			classComment.setWords(c.getString(c.getColumnIndex("words")));
			classComment.setRealName(c.getString(c.getColumnIndex("real_name")));
			classComment.setTopId(c.getString(c.getColumnIndex("top_id")));
			classComment.setReplyUserId(c.getString(c
					.getColumnIndex("reply_user_id")));
			classComment.setReplyName(c.getString(c
					.getColumnIndex("reply_name")));
			classComment.setLoginedUserId(c.getString(c
					.getColumnIndex("logined_user_id")));
			classComment.setCreationTime(Long.parseLong((c.getString(c
					.getColumnIndex("creation_time")))));
			return classComment;
		}

	}

	/**
	 * Builds a ClassSharePraise from one praise row. No id column is read, so praises are
	 * identified by top_id and user_id, as in cancelPraise.
	 */
	class MultiRowPraiseMapper implements MultiRowMapper<ClassSharePraise> {

		@Override
		public ClassSharePraise mapRow(Cursor c, int index) throws SQLException {
			ClassSharePraise classSharePraise = new ClassSharePraise();
			classSharePraise.setClassId(c.getString(c.getColumnIndex("class_id")));
			classSharePraise.setTopId(c.getString(c.getColumnIndex("top_id")));
			classSharePraise.setUserId(c.getString(c.getColumnIndex("user_id")));
			classSharePraise.setTopUserId(c.getString(c.getColumnIndex("top_user_id")));
			classSharePraise.setIsNew(c.getInt(c.getColumnIndex("is_new")));
			classSharePraise.setCreationTime(Long.parseLong((c.getString(c.getColumnIndex("creation_time")))));
			classSharePraise.setLoginedUserId(c.getString(c.getColumnIndex("logined_user_id")));
			classSharePraise.setRealName(c.getString(c.getColumnIndex("real_name")));
			return classSharePraise;
		}

	}

}
