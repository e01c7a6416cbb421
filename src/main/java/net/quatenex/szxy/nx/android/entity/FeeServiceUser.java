/*
 * Collects two views of one user's fee service. The order lookup writes the user, school, class
 * and service names through setters, and the pay page reads the service id, name, price, discount,
 * flag and period through getters. userName can be written but not read back here, while
 * hasFeeService, serviceId, serviceName, price and yearPayDiscount have getters but no setter in
 * this class.
 */
package net.quatenex.szxy.nx.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A user's ordered fee service: the order lookup fills the names, the pay page reads the service,
 * its price in fen, yearly discount and period.
 */
public class FeeServiceUser implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String schoolName;
	private String className;
	private String feeServiceName;
	private boolean hasFeeService;
	private int serviceId;
	private String serviceName;
	/**
	 * Whole fen, so 1999 means 19.99 yuan; divide by 100 only for display.
	 */
	private int price;
	private double yearPayDiscount;
	private Date startTime;
	private Date endTime;

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getFeeServiceName() {
		return feeServiceName;
	}

	public void setFeeServiceName(String feeServiceName) {
		this.feeServiceName = feeServiceName;
	}

	public boolean isHasFeeService() {
		return hasFeeService;
	}

	public int getServiceId() {
		return serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public int getPrice() {
		return price;
	}

	public double getYearPayDiscount() {
		return yearPayDiscount;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
