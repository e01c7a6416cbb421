/*
 * A school's profile: id and name, address, area, founding date, description, contact details,
 * homepage, picture and zip code. Only id, name, description, homepage and picture have getters in
 * this class; the rest can be set but not read back here. Every field starts null and is never
 * checked.
 */
package net.quatenex.szxy.nx.android.entity.schoolInfo;

import java.io.Serializable;
import java.util.Date;

/**
 * A school's introduction page data.
 */
public class SchoolExtend implements Serializable {
	private static final long serialVersionUID = 1L;

	private String schoolId;
	private String schoolName;
	private String address;
	private String area;
	/**
	 * The Date reference is stored as given, not copied, so later changes to the caller's Date
	 * show through here.
	 */
	private Date buildDate;
	private String description;
	private String email;
	private String fax;
	private String homePage;
	private String phone;
	private String pictureUrl;
	private String zipCode;

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setBuildDate(Date buildDate) {
		this.buildDate = buildDate;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getHomePage() {
		return homePage;
	}

	public void setHomePage(String homePage) {
		this.homePage = homePage;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
}
