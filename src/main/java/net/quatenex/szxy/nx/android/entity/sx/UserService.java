/*
 * Serializable snapshot of one user's subscription state. It holds a phone, school, student and
 * class names, a list of FeeService items, a list of Integer item types and a family group type.
 * It can be built empty and filled through setters, or filled at once by the full constructor.
 */
package net.quatenex.szxy.nx.android.entity.sx;

import java.io.Serializable;
import java.util.List;

/**
 * 用户订购状态，已订购的业务列表
 */
public class UserService implements Serializable {
    private static final long serialVersionUID = 1502915428100789605L;
    private String phone;
    private String schoolName;
    private String studentName;
    private String className;
    /**
     * Both lists are package-private rather than private, so classes in this package can read or
     * replace them without the setters. Both are held by reference, so the caller's list and this
     * object see the same changes.
     */
    List<FeeService> feeServiceList;
    List<Integer> serviceItemTypeList;
    /**
     * A plain int, 0 after the no-argument constructor.
     */
    private int familyGroupType;

    public UserService() {
    }

    /**
     * Arguments map one-to-one onto fields and are neither copied nor checked, so null lists stay
     * null.
     */
    public UserService(String phone, String schoolName, String studentName,
                       String className, List<FeeService> feeServiceList,
                       List<Integer> serviceItemTypeList, int familyGroupType) {
        super();
        this.phone = phone;
        this.schoolName = schoolName;
        this.studentName = studentName;
        this.className = className;
        this.feeServiceList = feeServiceList;
        this.serviceItemTypeList = serviceItemTypeList;
        this.familyGroupType = familyGroupType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<FeeService> getFeeServiceList() {
        return feeServiceList;
    }

    public void setFeeServiceList(List<FeeService> feeServiceList) {
        this.feeServiceList = feeServiceList;
    }

    public List<Integer> getServiceItemTypeList() {
        return serviceItemTypeList;
    }

    public void setServiceItemTypeList(List<Integer> serviceItemTypeList) {
        this.serviceItemTypeList = serviceItemTypeList;
    }

    public int getFamilyGroupType() {
        return familyGroupType;
    }

    public void setFamilyGroupType(int familyGroupType) {
        this.familyGroupType = familyGroupType;
    }

}
