/*
 * Thin layer over the class-share DAO adapter for shares, praises and comments stored on the
 * device. Methods that take a logged-in user stamp that user's ID onto the entities before saving,
 * so stored rows can later be queried per user; the rest pass straight through to the adapter.
 */
package net.quatenex.szxy.nx.android.model.classCircle;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.nx.android.db.DaoFactory;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.entity.classCircle.MyDayClassShare;
import net.quatenex.szxy.nx.android.util.FriendlyTimeUtils;

public class ClassShareModel {
	private final static ClassShareModel instance = new ClassShareModel();
	private Context context;

	public static ClassShareModel instance(Context context) {
		if (instance.context != context) {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Every share in the batch is tagged with the current user's ID before the single batch
	 * insert.
	 */
	public void addBatchShare(LoginedUser loginedUser, List<ClassShare> resultDataList) {
		// 设置loginedUserId
		for (ClassShare classShare : resultDataList) {
			classShare.setLoginedUserId(loginedUser.getUserId());
		}
		DaoFactory.getClassShareDaoAdapter().addBatchShare(resultDataList);
	}

	public void addLocalShare(ClassShare classShare) {
		DaoFactory.getClassShareDaoAdapter().addShare(classShare);
	}

	/**
	 * 添加赞
	 */
	public boolean addPraise(LoginedUser loginedUser, ClassSharePraise classSharePraise) {
		if (classSharePraise == null) {
			return false;
		}
		classSharePraise.setLoginedUserId(loginedUser.getUserId());
		return DaoFactory.getClassShareDaoAdapter().addPraise(classSharePraise);
	}

	/**
	 * 添加班级相册赞
	 */
	public boolean addClassPhotoPraise(ClassSharePraise classSharePraise) {
		if (classSharePraise == null) {
			return false;
		}
		return DaoFactory.getClassShareDaoAdapter().addPraise(classSharePraise);
	}
	
	/**
	 * 添加评论
	 * 
	 * @param loginedUserId
	 *            登陆人id
	 * @param classComment
	 *            评论bean
	 */
	public void addComment(String loginedUserId, ClassComment classComment) {
		// A null comment is ignored; a single comment is wrapped in a one-element list, since the
		// adapter's insert takes a list.
		if (classComment == null) {
			return;
		}
		List<ClassComment> comments = new ArrayList<ClassComment>();
		classComment.setLoginedUserId(loginedUserId);
		comments.add(classComment);
		DaoFactory.getClassShareDaoAdapter().addComments(comments);
	}

	/**
	 * 删除评论
	 */
	public boolean deleteComment(String classCommentId) {
		return DaoFactory.getClassShareDaoAdapter().deleteCommentById(classCommentId);
	}

	/**
	 * 删除分享
	 */
	public boolean deleteClassShareById(String classShareId) {
		return DaoFactory.getClassShareDaoAdapter().deleteClassShareById(classShareId);
	}

	/**
	 * 我的分享
	 */
	public List<MyDayClassShare> getMyClassShareList(String studentId) {
		List<MyDayClassShare> list = DaoFactory.getClassShareDaoAdapter().getMyClassShareByUserId(studentId);
		for (MyDayClassShare myDayClassShare : list) {
			myDayClassShare.setDateStr(FriendlyTimeUtils.friendlyTimeByDay(myDayClassShare.getDateStr()));
		}
		return list;
	}

	/**
	 * 取消赞
	 */
	public boolean cancelPraise(LoginedUser loginedUser, String classShareId) {
		// Removes the praise identified by both the share ID and the current user's ID.
		return DaoFactory.getClassShareDaoAdapter().cancelPraise(classShareId, loginedUser.getUserId());
	}
	
	/**
	 * 获取班级说说
	 */
	public List<ClassShare> getClassShare(String loginedUserId) {
		return DaoFactory.getClassShareDaoAdapter().getShareListByUserId(loginedUserId);
	}
	
	/**
	 * 根据说说ID获取说说信息
	 */
	public ClassShare getClassShareByIdByLoginedId(String loginedUserId, String shareId) {
		// The adapter takes the share ID first and the user ID second, the reverse of this
		// method's parameters.
		return DaoFactory.getClassShareDaoAdapter().getClassShareByID(shareId, loginedUserId);
	}
	
	/**
	 * 清除学生数据
	 */
	public void removeAllClassShareByUserId(String studentId) {
		DaoFactory.getClassShareDaoAdapter().removeAllClassShareByUserId(studentId);
	}
	
	
}
