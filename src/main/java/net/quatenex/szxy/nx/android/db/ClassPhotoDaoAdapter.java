/*
 * Stores and reads class-photo topics in the class_photo table, along with the praise and comment
 * rows that hang off each topic by top_id in the class-share tables. Child rows are written and
 * read through ClassShareDaoAdapter. Each multi-row read except the creation-time one queries that
 * adapter once per topic to attach its praise and comment lists. Deleting one topic, or a selected
 * set of topics, removes the praise rows first, then the comment rows, then the topic row.
 */
package net.quatenex.szxy.nx.android.db;

import android.database.Cursor;

import com.winupon.andframe.bigapple.db.BasicDao2;
import com.winupon.andframe.bigapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.nx.android.entity.ClassPhoto;
import net.quatenex.szxy.nx.android.entity.LoginedUser;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.nx.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.nx.android.enums.UserType;
import net.quatenex.szxy.nx.android.util.DateUtils;

public class ClassPhotoDaoAdapter extends BasicDao2 {
	/**
	 * Every query here returns topics newest first by creation_time.
	 */
	private static final String SQL_FIND_CLASSPHOTO_BY_USERID = "SELECT * FROM class_photo WHERE user_id = ? and class_id = ? order by creation_time desc";
	private static final String SQL_FIND_CLASSPHOTO_BY_CLASSID = "SELECT * FROM class_photo WHERE class_id = ? order by creation_time desc";
	private static final String SQL_FIND_CLASSPHOTO_BY_CLASSID_AND_OWNERTYPE = "SELECT * FROM class_photo WHERE class_id = ? and owner_type = ? order by creation_time desc";
	private static final String SQL_FIND_CLASSPHOTO_BY_CREATIONTIME = "SELECT * FROM class_photo WHERE creation_time > ? order by creation_time desc";
	
	//批量增加主题
	public void addBatchClassPhoto(List<ClassPhoto> classPhotos,LoginedUser loginedUser){
		// A null or empty list writes nothing.
		if(classPhotos == null || classPhotos.size() == 0){
			return;
		}else{
			// Each topic row is inserted before its praises and comments. Both child lists must be
			// non-null, because they are iterated here before the null checks in addBatchPraise
			// and addComments can apply.
			for (ClassPhoto classPhoto : classPhotos) {
				//插入对象
				insert("class_photo", null, classPhoto.toContentValues());
				//得到该条主题的所有点赞
				List<ClassSharePraise> praiseList = classPhoto.getPraiseList();
				//得到该条主题的所有评论
				List<ClassComment> commentList = classPhoto.getCommentList();
				//点赞的主题用户取点赞人本身,登录账号置空
				for(ClassSharePraise classSharePraise:praiseList){
					// Praises are stored with topUserId set to the praiser and an empty
					// logined_user_id. getTopIdPraiseMap, which ignores the account, still finds
					// them, but ClassShareDaoAdapter's per-account queries match logined_user_id
					// and do not.
					classSharePraise.setTopUserId(classSharePraise.getUserId());
					classSharePraise.setLoginedUserId("");
				}
				DaoFactory.getClassShareDaoAdapter().addBatchPraise(praiseList);
				//评论的登录账号置空
				for (ClassComment comment : commentList) {
					// An empty logined_user_id keeps these comments out of getTopId2CommentMap's
					// per-account results, while getTopIdCommentMap still returns them.
					comment.setLoginedUserId("");
				}
				DaoFactory.getClassShareDaoAdapter().addComments(commentList);
			}
		}
	}
	//添加主题
	public void addClassPhoto(ClassPhoto classPhoto){
		if(classPhoto == null){
			return;
		}
		insert("class_photo", null, classPhoto.toContentValues());
	}
	//通过classId找寻主题
	public List<ClassPhoto> getClassPhotoByClassId(String classId){
		List<ClassPhoto> classPhotos = new ArrayList<ClassPhoto>();
		Map<String, List<ClassSharePraise>> classPhotoPraiseMap = new HashMap<String, List<ClassSharePraise>>();
		Map<String, List<ClassComment>> classPhotoCommentMap = new HashMap<String,List<ClassComment>>();
		// The starting list and maps are only placeholders that get replaced. Each map from the
		// share adapter holds one entry keyed by the topic id, so get(id) yields that topic's
		// list. This costs two extra queries per topic.
		classPhotos = query(SQL_FIND_CLASSPHOTO_BY_CLASSID, new String[] { classId }, new MultiRowElecGrowMapper());
		for (ClassPhoto classPhoto : classPhotos) {
			classPhotoPraiseMap = DaoFactory.getClassShareDaoAdapter().getTopIdPraiseMap(classPhoto.getId());
			classPhoto.setPraiseList(classPhotoPraiseMap.get(classPhoto.getId()));
			classPhotoCommentMap = DaoFactory.getClassShareDaoAdapter().getTopIdCommentMap(classPhoto.getId());
			classPhoto.setCommentList(classPhotoCommentMap.get(classPhoto.getId()));
		}
		return classPhotos;
	}
	//通过ClassId和OwnerType找寻班级发布主题
	public List<ClassPhoto> getClassPhotoByClassIdAndOwnerType(String classId,int ownertype){
		List<ClassPhoto> classPhotos = new ArrayList<ClassPhoto>();
		Map<String, List<ClassSharePraise>> classPhotoPraiseMap = new HashMap<String, List<ClassSharePraise>>();
		Map<String, List<ClassComment>> classPhotoCommentMap = new HashMap<String,List<ClassComment>>();
		// The owner type is bound as text, so 2 becomes "2".
		classPhotos = query(SQL_FIND_CLASSPHOTO_BY_CLASSID_AND_OWNERTYPE, new String[] { classId,ownertype+"" }, new MultiRowElecGrowMapper());
		for (ClassPhoto classPhoto : classPhotos) {
			classPhotoPraiseMap = DaoFactory.getClassShareDaoAdapter().getTopIdPraiseMap(classPhoto.getId());
			classPhoto.setPraiseList(classPhotoPraiseMap.get(classPhoto.getId()));
			classPhotoCommentMap = DaoFactory.getClassShareDaoAdapter().getTopIdCommentMap(classPhoto.getId());
			classPhoto.setCommentList(classPhotoCommentMap.get(classPhoto.getId()));
		}
		return classPhotos;
	}
	public List<ClassPhoto> getClassPhotoByCreationTime(Date creation_time){
		 List<ClassPhoto> classPhotos = new ArrayList<ClassPhoto>();
		 // Unlike the other reads, this one attaches no praise or comment lists. The date is first
		 // reduced to DateUtils' day string and bound as the lower bound for creation_time.
		 String creation_timeFormat =  DateUtils.date2StringByDay(creation_time);
		 classPhotos = query(SQL_FIND_CLASSPHOTO_BY_CREATIONTIME, new String[] { creation_timeFormat }, new MultiRowElecGrowMapper());
		 return classPhotos;
	}
	//通过userId和classId找寻主题
	public List<ClassPhoto> getClassPhotoByUserId(String userId,String classId){
		List<ClassPhoto> classPhotos = new ArrayList<ClassPhoto>();
		Map<String, List<ClassSharePraise>> classPhotoPraiseMap = new HashMap<String, List<ClassSharePraise>>();
		Map<String, List<ClassComment>> classPhotoCommentMap = new HashMap<String,List<ClassComment>>();
		classPhotos = query(SQL_FIND_CLASSPHOTO_BY_USERID, new String[] { userId,classId }, new MultiRowElecGrowMapper());
		for (ClassPhoto classPhoto : classPhotos) {
			classPhotoPraiseMap = DaoFactory.getClassShareDaoAdapter().getTopIdPraiseMap(classPhoto.getId());
			classPhoto.setPraiseList(classPhotoPraiseMap.get(classPhoto.getId()));
			classPhotoCommentMap = DaoFactory.getClassShareDaoAdapter().getTopIdCommentMap(classPhoto.getId());
			classPhoto.setCommentList(classPhotoCommentMap.get(classPhoto.getId()));
		}
		return classPhotos;
	}
	//通过classId删除主题
	public boolean deleteClassPhoto(String classId){
		if(null == classId){
			return false;
		}
		// Only the class's class_photo rows are removed; praise and comment rows keyed to those
		// topics stay. The result is true whenever classId is non-null, whatever was deleted.
		delete("class_photo", "class_id=?", new String[] {classId});
		return true;
	}
	//删除单条主题及其点赞和评论
	public boolean deleteClassPhotoByUserId(ClassPhoto classPhoto){
		if(null == classPhoto){
			return false;
		}
		//先删除点赞表中的数据,回复表中的数据,然后删掉主题中的数据
		delete("mp_common_class_share_praise", "top_id=?", new String[] {classPhoto.getId()});
		delete("mp_common_class_share_comment", "top_id=?", new String[] {classPhoto.getId()});
		delete("class_photo", "id=?", new String[] {classPhoto.getId()});
		return true;
	}
	public boolean deleteAllClassPhoto(String classId,int owntype,String userId){
		if(null == classId){
			return false;
		}
		//查询该班级的所有主题
		//先删除点赞表中的数据,回复表中的数据,然后删掉主题中的数据
		List<ClassPhoto> classPhotos = new ArrayList<ClassPhoto>();
		// This picks the topics to delete. UNKNOWN selects every topic of the class, and TEACHER
		// or PARENT selects topics with that owner_type. Any other value selects topics posted by
		// userId in the class, so an unrecognised type falls back to the per-user set.
		if(owntype == UserType.UNKNOWN.getValue()){
			classPhotos = getClassPhotoByClassId(classId);
		}
		else if(owntype == UserType.TEACHER.getValue() || owntype == UserType.PARENT.getValue()){
			classPhotos = getClassPhotoByClassIdAndOwnerType(classId, owntype);
		}
		else{
			classPhotos = getClassPhotoByUserId(userId, classId);
		}
		// The selection methods also load praise and comment lists, but only each topic's id is
		// used here.
		for (ClassPhoto classPhoto : classPhotos) {
			//先删除点赞表中的信息
			delete("mp_common_class_share_praise", "top_id=?", new String[] {classPhoto.getId()});
			//再删除回复表中的信息
			delete("mp_common_class_share_comment", "top_id=?", new String[] {classPhoto.getId()});
			//最后删除主题本身
			delete("class_photo", "id=?", new String[] {classPhoto.getId()});
		}
		// The result is true even when no topic matched.
		return true;
	}
	/**
	 * Maps one class_photo row to a ClassPhoto; the content_type column goes into type.
	 */
	class MultiRowElecGrowMapper implements MultiRowMapper<ClassPhoto> {
		@Override
		public ClassPhoto mapRow(Cursor c, int index) throws SQLException {
			ClassPhoto classPhoto = new ClassPhoto();
			classPhoto.setId(c.getString(c.getColumnIndex("id")));
			// user_id is trimmed, so a null user_id column fails here.
			classPhoto.setUserId(c.getString(c.getColumnIndex("user_id")).trim());
			classPhoto.setContent(c.getString(c.getColumnIndex("content")));
			String str = c.getString(c.getColumnIndex("creation_time"));
			// creation_time is parsed as a date-time string by DateUtils, whereas the share tables
			// keep milliseconds as text.
			classPhoto.setCreationTime(DateUtils.string2DateTime(str));
			classPhoto.setType(c.getInt(c.getColumnIndex("content_type")));
			classPhoto.setOwnerType(c.getInt(c.getColumnIndex("owner_type")));
			classPhoto.setClassId(c.getString(c.getColumnIndex("class_id")));
			classPhoto.setUserName(c.getString(c.getColumnIndex("user_name")));
			classPhoto.setLocalUrl(c.getString(c.getColumnIndex("local_url")));
			return classPhoto;
		}

	}
	
}
