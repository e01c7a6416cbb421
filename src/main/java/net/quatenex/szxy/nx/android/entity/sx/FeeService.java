/*
 * Serializable description of one service item. It holds provider ids and type, a name, the codes
 * for service and registration and their cancellation, a price and its text, a description, a
 * start time and login flags. Instances are either built empty and filled through setters, or
 * copied from another instance with the copy constructor. The two public constants name the
 * register-type values.
 */
package net.quatenex.szxy.nx.android.entity.sx;

import java.io.Serializable;
import java.util.Date;

/**
 * 商讯服务项目
 */
public class FeeService implements Serializable {
    /**
     * Register-type value 0. This class itself never compares needResiterByMo or any other field
     * with these constants.
     */
    public static final int REGISTER_TYPE_WEB = 0;

    //需要通过上行短信注册
    public static final int REGISTER_TYPE_NEED_REGISTER_BY_MO = 1;

    /**
     * Fixed stream identifier. Changing it breaks deserialization of instances written under the
     * old value.
     */
    private static final long serialVersionUID = 232955874396921888L;
    /**
     * Ids and codes stored as ints read 0 rather than null when unset.
     */
    private int id;
    private int spId;
    private int paySpId;
    private int spType;
    private String name;
    private String serviceCode;
    private String serviceCancelCode;
    private String registerCode;
    private String registerCancelCode;

    private Date serviceStartTime;

    private String priceDes;
    private String description;

    /**
     * The price is an int, and priceDes is a separate free-text form. Nothing here keeps the two
     * consistent, so updating one leaves the other as it was.
     */
    private int price;
    private int preServiceId;

    /**
     * Login permissions are kept as ints, 0 until a setter is called.
     */
    private int allowSmsLogin;
    private int allowWebLogin;

    private int needResiterByMo;

    /**
     * Leaves every int field at 0 and every reference field at null.
     */
    public FeeService() {

    }

    /**
     * Copies values from another instance one field at a time, sharing its String references. A
     * null argument throws NullPointerException at the first field read.
     */
    public FeeService(FeeService feeService) {
        this.id = feeService.id;
        this.spId = feeService.spId;
        this.paySpId = feeService.paySpId;
        this.spType = feeService.spType;
        this.name = feeService.name;
        this.serviceCode = feeService.serviceCode;
        this.serviceCancelCode = feeService.serviceCancelCode;
        this.registerCode = feeService.registerCode;
        this.registerCancelCode = feeService.registerCancelCode;
        this.description = feeService.description;
        this.allowWebLogin = feeService.allowWebLogin;
        this.price = feeService.price;
        this.preServiceId = feeService.preServiceId;
        this.needResiterByMo = feeService.needResiterByMo;
    }

    public Date getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(Date serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    public int getAllowSmsLogin() {
        return allowSmsLogin;
    }

    public void setAllowSmsLogin(int allowSmsLogin) {
        this.allowSmsLogin = allowSmsLogin;
    }

    public int getAllowWebLogin() {
        return allowWebLogin;
    }

    public void setAllowWebLogin(int allowWebLogin) {
        this.allowWebLogin = allowWebLogin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPreServiceId() {
        return preServiceId;
    }

    public void setPreServiceId(int preServiceId) {
        this.preServiceId = preServiceId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getPriceDes() {
        return priceDes;
    }

    public void setPriceDes(String priceDes) {
        this.priceDes = priceDes;
    }

    public String getRegisterCancelCode() {
        return registerCancelCode;
    }

    public void setRegisterCancelCode(String registerCancelCode) {
        this.registerCancelCode = registerCancelCode;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public String getServiceCancelCode() {
        return serviceCancelCode;
    }

    public void setServiceCancelCode(String serviceCancelCode) {
        this.serviceCancelCode = serviceCancelCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public int getSpId() {
        return spId;
    }

    public void setSpId(int spId) {
        this.spId = spId;
    }

    public int getPaySpId() {
        return paySpId;
    }

    public void setPaySpId(int paySpId) {
        this.paySpId = paySpId;
    }

    public int getSpType() {
        return spType;
    }

    public void setSpType(int spType) {
        this.spType = spType;
    }

    public int getNeedResiterByMo() {
        return needResiterByMo;
    }

    public void setNeedResiterByMo(int needResiterByMo) {
        this.needResiterByMo = needResiterByMo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


}
