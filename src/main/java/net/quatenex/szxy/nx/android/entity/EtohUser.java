/*
 * Serializable user record that converts to and from a row of the etoh_user table. Extra detail
 * entries are kept in two forms: a list of DetailDto and one packed string in extInfo. The
 * constructor and both ext setters rebuild the other form so the two stay in step, and
 * toContentValues writes only the string form. Only the nine column fields are persisted; phone,
 * sex, subject, password, the invitation fields and the client flag exist only in memory. equals
 * and hashCode rest on userId alone.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

import com.winupon.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class EtohUser implements Serializable {
	private static final long serialVersionUID = -2243675680449535006L;

	/**
	 * These are the column keys, and toContentValues and getAllColumns must list the same set, so
	 * adding a column means changing both.
	 */
	public static final String TABLE_NAME = "etoh_user";
	public static final String ACCOUNT_ID = "account_id";
	public static final String USERNAME = "username";
	public static final String NAME = "name";
	public static final String OWNER_TYPE = "owner_type";
	public static final String USER_ID = "user_id";
	public static final String EXT_INFO = "ext_info";
	public static final String IS_FRIEND = "is_friend";
	public static final String HEAD_ICON_URL = "head_icon_url";
	public static final String UPDATE_TIME = "update_time";

	
	private String accountId;
	private String userId;
	private String username;
	private String name;
	private int ownerType;
	private Date updateTime;
	private String headIconUrl;
	private boolean isFriend;
	// 暂时不存数据库跟上面合并，只拼成一个字段加到数据库中，有需要时再分开
	private ArrayList<DetailDto> extInfoList; 
	
	private boolean isClientUser = false;
	/**
	 * This is the packed form of extInfoList, made of name&&value pairs joined by ||, and it is
	 * the value written to the ext_info column.
	 */
	private String extInfo;
	
	private String phone;
	private String sex;
	private String subject;
	private boolean isInvited;
	private String password;
	private String inventCode;
	private String oneToOneInventText;
	private String moreInventText;
	
	public EtohUser() {
	}
	
	public EtohUser(String accountId, String userId, String username, String name, int ownerType, ArrayList<DetailDto> extInfoList, boolean isFriend) {
		this.accountId = accountId;
		this.userId = userId;
		this.username = username;
		this.name = name;
		this.ownerType = ownerType;
		this.extInfoList = extInfoList;
		// Builds extInfo from the list just assigned, so a newly constructed user already carries
		// its packed string.
		generateExtInfoStr();
		
		this.isFriend = isFriend;
	}
	
	/**
	 * Packs each DetailDto as name&&value followed by ||, then strips the two trailing separator
	 * characters. For [(grade, 3), (class, 2)] the builder holds grade&&3||class&&2|| and ends as
	 * grade&&3||class&&2. A null or empty list gives an empty string rather than null.
	 */
	private void generateExtInfoStr(){
		if(extInfoList == null || extInfoList.isEmpty()){
			extInfo = "";
			return;
		}
		
		StringBuilder temp = new StringBuilder();
		for (DetailDto dto: extInfoList) {
			temp.append(dto.getName());
			temp.append("&&");
			temp.append(dto.getValue());
			temp.append("||");
		}
		//删除最后两个字符
		temp.deleteCharAt(temp.length() - 1);
		temp.deleteCharAt(temp.length() - 1);
		extInfo = temp.toString();
	}
	
	/**
	 * Reverses generateExtInfoStr and always replaces the list with a new one, which stays empty
	 * when extInfo is null or empty. commons-lang split treats the separator as a set of
	 * characters and drops empty tokens, so names and values must not contain | or &. An item with
	 * no value part, such as grade, becomes DetailDto(grade, "").
	 */
	private void generateExtInfoList(){
		extInfoList = new ArrayList<DetailDto>();
		if(StringUtils.isEmpty(extInfo)){
			return;
		}
		
		String[] items = StringUtils.split(extInfo, "||");
		for(String item : items){
			String[] vals = StringUtils.split(item, "&&");
			extInfoList.add(new DetailDto(vals[0], vals.length > 1 ? vals[1] : ""));
		}
	}
	
	/**
	 * When updateTime is unset it falls back to the current time, so every row gets a timestamp
	 * formatted to the second; isFriend is stored as 1 or 0.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		
		cv.put(ACCOUNT_ID, accountId);
		cv.put(USER_ID, userId);
		cv.put(USERNAME, username);
		cv.put(NAME, name);
		cv.put(OWNER_TYPE, ownerType);
		cv.put(EXT_INFO, extInfo);
		cv.put(IS_FRIEND, isFriend ? 1 : 0);
		cv.put(UPDATE_TIME, DateUtils.date2StringBySecond(updateTime == null ? new Date() : updateTime));
		cv.put(HEAD_ICON_URL, headIconUrl);
		
		return cv;
	}
	
	/**
	 * Returns a new array on each call, holding the same nine columns in the same order as the
	 * keys written by toContentValues.
	 */
	public static String[] getAllColumns() {
		return new String[] {
				ACCOUNT_ID,
				USER_ID, 
				USERNAME, 
				NAME, 
				OWNER_TYPE,
				EXT_INFO,
				IS_FRIEND,
				UPDATE_TIME,
				HEAD_ICON_URL
		};
	}
	
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOwnerType() {
		return ownerType;
	}
	public void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}
	public Date getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	public String getHeadIconUrl() {
		return headIconUrl;
	}
	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}
	/**
	 * Returns the stored list itself, so changing its entries does not refresh extInfo; only
	 * setExtInfoList does that.
	 */
	public ArrayList<DetailDto> getExtInfoList() {
		return extInfoList;
	}
	public void setExtInfoList(ArrayList<DetailDto> extInfoList) {
		this.extInfoList = extInfoList;
		
		generateExtInfoStr();
	}

	/**
	 * Parses the string into a new extInfoList. Passing null keeps extInfo null but leaves an
	 * empty list.
	 */
	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
		generateExtInfoList();
	}
	public String getExtInfo() {
		return extInfo;
	}
	
	public boolean isFriend() {
		return isFriend;
	}
	public void setFriend(boolean isFriend) {
		this.isFriend = isFriend;
	}
	
	/**
	 * The hash uses only userId, matching equals, so users with the same userId collapse into one
	 * entry in hash-based sets whatever their other fields hold.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EtohUser other = (EtohUser) obj;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		return true;
	}

	public boolean isClientUser() {
		return isClientUser;
	}

	public void setClientUser(boolean isClientUser) {
		this.isClientUser = isClientUser;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isInvited() {
		return isInvited;
	}

	public void setInvited(boolean isInvited) {
		this.isInvited = isInvited;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getInventCode() {
		return inventCode;
	}

	public void setInventCode(String inventCode) {
		this.inventCode = inventCode;
	}

	public String getOneToOneInventText() {
		return oneToOneInventText;
	}

	public void setOneToOneInventText(String oneToOneInventText) {
		this.oneToOneInventText = oneToOneInventText;
	}

	public String getMoreInventText() {
		return moreInventText;
	}

	public void setMoreInventText(String moreInventText) {
		this.moreInventText = moreInventText;
	}

}
