/*
 * Content column record that also maps to the su_column table: the constants and getAllColumns
 * name the stored fields, and toContentValues writes an instance into ContentValues for an insert
 * or update. Only nineteen of the many fields are persisted; pricing, service, limit, modify and
 * creation times, and the image resource id live only in memory. The constructors fill different
 * subsets, and the copy constructor copies a further subset through getters. Dates are written as
 * text by the imported DateUtils, which is a different helper from the one ClassPhoto uses.
 */
package net.quatenex.szxy.nx.android.entity;

import android.content.ContentValues;

import com.winupon.base.wpcf.util.DateUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

public class Column implements Serializable {

    /**
     * The nineteen constants below serve both as ContentValues keys and as the query projection,
     * so renaming one breaks both the writes and the reads for that column.
     */
    public static final String TABLE_NAME = "su_column";

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String COLUMN_TYPE = "column_type";
    public static final String SOURCE = "source";
    public static final String CONTENT = "content";
    public static final String PICTURE_URL = "picture_url";
    public static final String CLICKED_COUNT = "clicked_count";
    public static final String PUBLISH_TIME = "publish_time";
    public static final String SOURCE_AUTHOR = "source_author";
    public static final String REMARK = "remark";
    public static final String REGION_ID = "region_id";
    public static final String ORDER_NUM = "order_num";
    public static final String LOGINED_USER_ID = "logined_user_id";
    public static final String THIRD_PART_URL = "third_part_url";
    public static final String NICK_NAME = "nick_name";
    public static final String HASH_CODE = "hash_code";
    public static final String DETAIL_INTRO = "detail_intro";
    public static final String CHANNEL_PLACE = "channel_place";
    public static final String NEED_TOKEN = "need_token";

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -7566387742898689000L;

    private String id;
    private String title;
    /**
     * Persisted under column_type as a decimal string, not an integer; see toContentValues.
     */
    private int columnType;
    private String targetId;
    private String titleTypeId;
    private String source;
    private String content;
    private String pictureUrl;
    private String operatorId;
    private int clickedCount;
    private Date publishTime;
    private Date modifyTime;
    private String sourceAuthor;
    private String sourceAuthorEmail;
    private String supportEmail;
    /**
     * Starts at -1, unlike the other ints, so a new Column reports -1 until setDataStatus is
     * called; it is not persisted.
     */
    private int dataStatus = -1;
    /**
     * Persisted as an Integer under channel_place, yet no constructor sets it, so it is written as
     * 0 unless setChannelPlace runs.
     */
    private int channelPlace;
    private boolean isPublish;
    private Date creationTime;
    private String remark;
    private int orderNum;
    private String videoUrl;
    private String regionId;
    private String columnTypeName;
    private String realContent;
    private int hasReadNum;
    /**
     * Persisted as an Integer under need_token.
     */
    private int needToken;
    private String loginedUserId;
    private String thirdPartUrl;
    private String nickname;
    /**
     * A plain String field that is unrelated to Object.hashCode(); getHashCode returns this stored
     * value and does not change how the object hashes.
     */
    private String hashCode;
    private String detailIntro;
    /**
     * Start and end times are kept as Strings, not Dates, and neither is persisted.
     */
    private String startTime;
    private String endTime;
    private String intro;
    private String appPictureUrl;
    private String cpCode;
    private String serviceId;
    private String price;
    private String yearServiceId;
    private boolean isOrdering;
    private boolean isHasTy;
    private boolean isExp;
    private boolean isMix;
    /**
     * Set only by the two short constructors; it is not persisted or copied, so a Column read back
     * from the table holds 0 here.
     */
    private int columnImageRes;
    private String serviceIds;

    /**
     * Both maps stay null until set, and they are neither persisted nor copied by the copy
     * constructor.
     */
    private Map<String, Object> priceMap;
    private Map<String, Object> nameMap;

    /**
     * The limit fields live only in memory.
     */
    private String limitServiceName;
    private String limitDay;
    private boolean isLimit;



    public Column() {

    }

    /**
     * Sets only the title, image resource and detail intro, so id stays null, the numeric fields
     * stay 0 and dataStatus stays -1.
     */
    public Column(String title, int columnImageRes, String detailIntro) {
        this.title = title;
        this.columnImageRes = columnImageRes;
        this.detailIntro = detailIntro;
    }

    /**
     * Same as the constructor above, and also sets sourceAuthor.
     */
    public Column(String title, int columnImageRes, String detailIntro, String sourceAuthor) {
        this.title = title;
        this.columnImageRes = columnImageRes;
        this.detailIntro = detailIntro;
        this.sourceAuthor = sourceAuthor;
    }

    /**
     * Sets twelve fields and leaves thirdPartUrl null; the next constructor differs only in also
     * taking thirdPartUrl.
     */
    public Column(String id, int columnType, String columnTypeName, String title,
                  Date modifyTime, Date publishTime, int clickedCount,
                  String content, String source, String remark,
                  String pictureUrl, String regionId) {
        this.id = id;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.title = title;
        this.modifyTime = modifyTime;
        this.publishTime = publishTime;
        this.clickedCount = clickedCount;
        this.content = content;
        this.source = source;
        this.remark = remark;
        this.pictureUrl = pictureUrl;
        this.regionId = regionId;
    }

    public Column(String id, int columnType, String columnTypeName, String title,
                  Date modifyTime, Date publishTime, int clickedCount,
                  String content, String source, String remark,
                  String pictureUrl, String regionId, String thirdPartUrl) {
        this.id = id;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.title = title;
        this.modifyTime = modifyTime;
        this.publishTime = publishTime;
        this.clickedCount = clickedCount;
        this.content = content;
        this.source = source;
        this.remark = remark;
        this.pictureUrl = pictureUrl;
        this.regionId = regionId;
        this.thirdPartUrl = thirdPartUrl;
    }

    /**
     * The argument must be non-null, or the first getter call throws NullPointerException.
     * Nineteen fields are copied as references, so publishTime shares its Date object with the
     * source. Several persisted fields are not copied: regionId, loginedUserId, hashCode,
     * channelPlace and needToken. A copy therefore writes null or 0 for them in toContentValues.
     */
    public Column(Column column) {
        this.columnType = column.getColumnType();
        this.id = column.getId();
        this.pictureUrl = column.getPictureUrl();
        this.title = column.getTitle();
        this.content = column.getContent();
        this.remark = column.getRemark();
        this.source = column.getSource();
        this.sourceAuthor = column.getSourceAuthor();
        this.thirdPartUrl = column.getThirdPartUrl();
        this.titleTypeId = column.getTitleTypeId();
        this.clickedCount = column.getClickedCount();
        this.orderNum = column.getOrderNum();
        this.nickname = column.getNickname();
        this.publishTime = column.getPublishTime();
        this.serviceId = column.getServiceId();
        this.intro = column.getIntro();
        this.price = column.getPrice();
        this.appPictureUrl = column.getAppPictureUrl();
        this.detailIntro = column.getDetailIntro();
    }

    /**
     * Returns a new array on each call, listing the same nineteen names in the same order that
     * toContentValues writes.
     */
    public static String[] getAllColumns() {
        String[] columns = { ID, TITLE, COLUMN_TYPE, SOURCE, CONTENT, PICTURE_URL,
                CLICKED_COUNT, PUBLISH_TIME, SOURCE_AUTHOR, REMARK, REGION_ID, ORDER_NUM, LOGINED_USER_ID, THIRD_PART_URL,
                NICK_NAME, HASH_CODE, DETAIL_INTRO, CHANNEL_PLACE, NEED_TOKEN };
        return columns;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(TITLE, title);
        // Appending "" stores the number as text, so 3 becomes "3". clickedCount is stored the
        // same way, while orderNum, channelPlace and needToken below go in as Integer values.
        values.put(COLUMN_TYPE, columnType + "");
        values.put(SOURCE, source);
        values.put(CONTENT, content);
        values.put(PICTURE_URL, pictureUrl);
        values.put(CLICKED_COUNT, clickedCount + "");
        // Written as the text that DateUtils.date2StringBySecond produces, so reading it back
        // needs a parse of that same format.
        values.put(PUBLISH_TIME, DateUtils.date2StringBySecond(publishTime));
        values.put(SOURCE_AUTHOR, sourceAuthor);
        values.put(REMARK, remark);
        values.put(REGION_ID, regionId);
        values.put(ORDER_NUM, orderNum);
        values.put(LOGINED_USER_ID, loginedUserId);
        values.put(THIRD_PART_URL, thirdPartUrl);
        values.put(NICK_NAME, nickname);
        // Writes the stored hashCode string, not the value of Object.hashCode().
        values.put(HASH_CODE, hashCode);
        values.put(DETAIL_INTRO, detailIntro);
        values.put(CHANNEL_PLACE, channelPlace);
        values.put(NEED_TOKEN, needToken);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColumnType() {
        return columnType;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTitleTypeId() {
        return titleTypeId;
    }

    public void setTitleTypeId(String titleTypeId) {
        this.titleTypeId = titleTypeId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public int getClickedCount() {
        return clickedCount;
    }

    public void setClickedCount(int clickedCount) {
        this.clickedCount = clickedCount;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public String getSourceAuthor() {
        return sourceAuthor;
    }

    public void setSourceAuthor(String sourceAuthor) {
        this.sourceAuthor = sourceAuthor;
    }

    public String getSourceAuthorEmail() {
        return sourceAuthorEmail;
    }

    public void setSourceAuthorEmail(String sourceAuthorEmail) {
        this.sourceAuthorEmail = sourceAuthorEmail;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public int getChannelPlace() {
        return channelPlace;
    }

    public void setChannelPlace(int channelPlace) {
        this.channelPlace = channelPlace;
    }

    /**
     * isPublish is not persisted, so it is false on any Column that has just been read back from
     * the table.
     */
    public boolean isPublish() {
        return isPublish;
    }

    public void setPublish(boolean isPublish) {
        this.isPublish = isPublish;
    }

    /**
     * modifyTime is set only by the two long constructors and is not persisted.
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public void setColumnTypeName(String columnTypeName) {
        this.columnTypeName = columnTypeName;
    }

    public String getRealContent() {
        return realContent;
    }

    public void setRealContent(String realContent) {
        this.realContent = realContent;
    }

    public int getHasReadNum() {
        return hasReadNum;
    }

    public void setHasReadNum(int hasReadNum) {
        this.hasReadNum = hasReadNum;
    }

    public int getNeedToken() {
        return needToken;
    }

    public void setNeedToken(int needToken) {
        this.needToken = needToken;
    }

    public String getLoginedUserId() {
        return loginedUserId;
    }

    public void setLoginedUserId(String loginedUserId) {
        this.loginedUserId = loginedUserId;
    }

    public String getThirdPartUrl() {
        return thirdPartUrl;
    }

    public void setThirdPartUrl(String thirdPartUrl) {
        this.thirdPartUrl = thirdPartUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public String getDetailIntro() {
        return detailIntro;
    }

    public void setDetailIntro(String detailIntro) {
        this.detailIntro = detailIntro;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAppPictureUrl() {
        return appPictureUrl;
    }

    public void setAppPictureUrl(String appPictureUrl) {
        this.appPictureUrl = appPictureUrl;
    }

    public String getCpCode() {
        return cpCode;
    }

    public void setCpCode(String cpCode) {
        this.cpCode = cpCode;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getYearServiceId() {
        return yearServiceId;
    }

    public void setYearServiceId(String yearServiceId) {
        this.yearServiceId = yearServiceId;
    }

    public boolean isOrdering() {
        return isOrdering;
    }

    public void setOrdering(boolean isOrdering) {
        this.isOrdering = isOrdering;
    }

    public boolean isHasTy() {
        return isHasTy;
    }

    public void setHasTy(boolean isHasTy) {
        this.isHasTy = isHasTy;
    }

    public boolean isExp() {
        return isExp;
    }

    public void setExp(boolean isExp) {
        this.isExp = isExp;
    }

    /**
     * Named getIsMix/setIsMix rather than isMix/setMix like the other booleans, so JavaBeans
     * introspection sees a property called isMix.
     */
    public boolean getIsMix() {
        return isMix;
    }

    public void setIsMix(boolean isMix) {
        this.isMix = isMix;
    }

    public int getColumnImageRes() {
        return columnImageRes;
    }

    public void setColumnImageRes(int columnImageRes) {
        this.columnImageRes = columnImageRes;
    }

    public String getServiceIds() {
        return serviceIds;
    }

    public void setServiceIds(String serviceIds) {
        this.serviceIds = serviceIds;
    }
    
    /**
     * Returns the held map itself, so any change the caller makes shows up in this Column.
     */
    public Map<String, Object> getPriceMap() {
        return priceMap;
    }

    public void setPriceMap(Map<String, Object> priceMap) {
        this.priceMap = priceMap;
    }

    public String getLimitServiceName() {
        return limitServiceName;
    }

    public void setLimitServiceName(String limitServiceName) {
        this.limitServiceName = limitServiceName;
    }

    public String getLimitDay() {
        return limitDay;
    }

    public void setLimitDay(String limitDay) {
        this.limitDay = limitDay;
    }

    public boolean isLimit() {
        return isLimit;
    }

    /**
     * Pairs with isLimit, so JavaBeans introspection sees a property named limit.
     */
    public void setLimit(boolean limit) {
        isLimit = limit;
    }

    /**
     * Returns the held map itself, just as getPriceMap does, and returns null until setNameMap
     * runs.
     */
    public Map<String, Object> getNameMap() {
        return nameMap;
    }

    public void setNameMap(Map<String, Object> nameMap) {
        this.nameMap = nameMap;
    }
}
