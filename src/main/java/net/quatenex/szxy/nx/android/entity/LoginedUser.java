/*
 * Holds the whole signed-in session in one bean: identity, role flags, service switches and
 * connection data such as the session id and file URL prefix, each behind a plain getter and
 * setter with no checks. The role tests isTeacher, isParent and isStudent read userType alone, so
 * a null userType makes all three false. section is exposed twice, through getSection and
 * getSchoolSection, and both read the same field.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;

import net.quatenex.szxy.nx.android.enums.UserType;

/**
 * The signed-in user, as the login tasks fill it from the server and ApplicationConfigHelper
 * stores it between runs. Account, school, class and head icon come from UserDto.
 */
public class LoginedUser extends UserDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String username;
	private String userId;
	private String name;
	private String gradeId;
	/**
	 * An int mode with no range check; it reads 0 until set.
	 */
	private int schoolSwipeCardMode;
	private String phone;
	/**
	 * Kept exactly as given; nothing here adds a separator, so whoever joins it with a path must
	 * handle that.
	 */
	private String fileUrlPrefix;
	private boolean aboutNursery;
	private String hejyId;
	/**
	 * The only input to isTeacher, isParent and isStudent; they compare with ==, which is exact
	 * for enum constants.
	 */
	private UserType userType;
	/**
	 * Text, kept apart from gradeId; setting one does not change the other.
	 */
	private String gradeNum;
	private boolean allowReplySms;
	/**
	 * The four teacher role flags are independent booleans, so one user may hold several at once,
	 * and nothing here keeps them consistent with userType.
	 */
	private boolean schoolAdmin;
	private boolean gradeChargeTeacher;
	private boolean classChargeTeacher;
	private boolean courseChargeTeacher;
	private boolean normalTeacher;
	private boolean allowSendTeacherSms;
	/**
	 * Also returned by getSchoolSection; an int here while Grade keeps its section as text.
	 */
	private int section;
	private WebsiteConfig websiteConfig;
	private String regionId;
	private String password;
	/**
	 * Replaced whole by setSessionId; the object never clears or checks it itself.
	 */
	private String sessionId;
	private String serviceId;
	/**
	 * Two separate service flags; both may be true, and neither implies the other.
	 */
	private boolean nxHejy0Service;
	private boolean nxHejy10Service;
	/**
	 * locked, verifyLogin and applyState are plain flags with no effect inside this class; every
	 * caller must read them itself.
	 */
	private boolean locked;
	private boolean verifyLogin;
	private boolean applyState;
	private boolean yyt;
	/**
	 * showHbb and showZx are independent display switches, false until set.
	 */
	private boolean showHbb;
	private boolean showZx;
	private boolean hasBindWx;
	private String imei;
	private String logId;
	private String chargeClassId;
	private String extend;
	private String studentName;
	/**
	 * Write-only here: setScore exists but there is no getter.
	 */
	private int score;
	/**
	 * Read-only here: getGroupsStr exists but there is no setter in this class, so it stays null
	 * unless set some other way.
	 */
	private String groupsStr;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public int getSchoolSwipeCardMode() {
		return schoolSwipeCardMode;
	}

	public void setSchoolSwipeCardMode(int schoolSwipeCardMode) {
		this.schoolSwipeCardMode = schoolSwipeCardMode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFileUrlPrefix() {
		return fileUrlPrefix;
	}

	public void setFileUrlPrefix(String fileUrlPrefix) {
		this.fileUrlPrefix = fileUrlPrefix;
	}

	public boolean isAboutNursery() {
		return aboutNursery;
	}

	public void setAboutNursery(boolean aboutNursery) {
		this.aboutNursery = aboutNursery;
	}

	public String getHejyId() {
		return hejyId;
	}

	public void setHejyId(String hejyId) {
		this.hejyId = hejyId;
	}

	public UserType getUserType() {
		return userType;
	}

	public void setUserType(UserType userType) {
		this.userType = userType;
	}

	public String getGradeNum() {
		return gradeNum;
	}

	public void setGradeNum(String gradeNum) {
		this.gradeNum = gradeNum;
	}

	public boolean isAllowReplySms() {
		return allowReplySms;
	}

	public void setAllowReplySms(boolean allowReplySms) {
		this.allowReplySms = allowReplySms;
	}

	public boolean isSchoolAdmin() {
		return schoolAdmin;
	}

	public void setSchoolAdmin(boolean schoolAdmin) {
		this.schoolAdmin = schoolAdmin;
	}

	public boolean isGradeChargeTeacher() {
		return gradeChargeTeacher;
	}

	public void setGradeChargeTeacher(boolean gradeChargeTeacher) {
		this.gradeChargeTeacher = gradeChargeTeacher;
	}

	public boolean isClassChargeTeacher() {
		return classChargeTeacher;
	}

	public void setClassChargeTeacher(boolean classChargeTeacher) {
		this.classChargeTeacher = classChargeTeacher;
	}

	public boolean isCourseChargeTeacher() {
		return courseChargeTeacher;
	}

	public void setCourseChargeTeacher(boolean courseChargeTeacher) {
		this.courseChargeTeacher = courseChargeTeacher;
	}

	public boolean isNormalTeacher() {
		return normalTeacher;
	}

	public void setNormalTeacher(boolean normalTeacher) {
		this.normalTeacher = normalTeacher;
	}

	public boolean isAllowSendTeacherSms() {
		return allowSendTeacherSms;
	}

	public void setAllowSendTeacherSms(boolean allowSendTeacherSms) {
		this.allowSendTeacherSms = allowSendTeacherSms;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public WebsiteConfig getWebsiteConfig() {
		return websiteConfig;
	}

	public void setWebsiteConfig(WebsiteConfig websiteConfig) {
		this.websiteConfig = websiteConfig;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getServiceId() {
		return serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public boolean isNxHejy0Service() {
		return nxHejy0Service;
	}

	public void setNxHejy0Service(boolean nxHejy0Service) {
		this.nxHejy0Service = nxHejy0Service;
	}

	public boolean isNxHejy10Service() {
		return nxHejy10Service;
	}

	public void setNxHejy10Service(boolean nxHejy10Service) {
		this.nxHejy10Service = nxHejy10Service;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isVerifyLogin() {
		return verifyLogin;
	}

	public void setVerifyLogin(boolean verifyLogin) {
		this.verifyLogin = verifyLogin;
	}

	public boolean isApplyState() {
		return applyState;
	}

	public void setApplyState(boolean applyState) {
		this.applyState = applyState;
	}

	public boolean isYyt() {
		return yyt;
	}

	public void setYyt(boolean yyt) {
		this.yyt = yyt;
	}

	public boolean isShowHbb() {
		return showHbb;
	}

	public void setShowHbb(boolean showHbb) {
		this.showHbb = showHbb;
	}

	public boolean isShowZx() {
		return showZx;
	}

	public void setShowZx(boolean showZx) {
		this.showZx = showZx;
	}

	public boolean isHasBindWx() {
		return hasBindWx;
	}

	public void setHasBindWx(boolean hasBindWx) {
		this.hasBindWx = hasBindWx;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getLogId() {
		return logId;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public String getChargeClassId() {
		return chargeClassId;
	}

	public void setChargeClassId(String chargeClassId) {
		this.chargeClassId = chargeClassId;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getGroupsStr() {
		return groupsStr;
	}

	/**
	 * The school section code (see SchoolSection); the same value as getSection().
	 */
	public int getSchoolSection() {
		return section;
	}

	/**
	 * False for a null userType as well as for every other type; the same holds for isParent and
	 * isStudent.
	 */
	public boolean isTeacher() {
		return userType == UserType.TEACHER;
	}

	public boolean isParent() {
		return userType == UserType.PARENT;
	}

	public boolean isStudent() {
		return userType == UserType.STUDENT;
	}
}
