/*
 * Holds one order detail record decoded by Gson from the order API JSON. Each field is mapped from
 * its snake_case key by @SerializedName and read or written through plain getters and setters.
 * Every field starts as an empty string, so a key missing from the JSON leaves "" rather than
 * null, although an explicit JSON null still replaces it with null. The details fragment relies on
 * the "" default when it compares values to "" to decide whether to hide a view.
 */
package com.weldelin.keralaconnect.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderDetail {
    @SerializedName("odi")
    @Expose
    private String odi="";
    /**
     * The p_ group matches the d_ group key for key (name, phone, address, place, district,
     * pincode); the order details fragment displays none of it.
     */
    @SerializedName("p_name")
    @Expose
    private String pName="";
    @SerializedName("p_phone")
    @Expose
    private String pPhone="";
    @SerializedName("p_address")
    @Expose
    private String pAddress="";
    @SerializedName("p_place")
    @Expose
    private String pPlace="";
    @SerializedName("p_district")
    @Expose
    private String pDistrict="";
    @SerializedName("p_pincode")
    @Expose
    private String pPincode="";
    /**
     * The details fragment displays these d_ values together with remark and photo, and hides the
     * matching view when a value equals "".
     */
    @SerializedName("d_name")
    @Expose
    private String dName="";
    @SerializedName("d_phone")
    @Expose
    private String dPhone="";
    @SerializedName("d_address")
    @Expose
    private String dAddress="";
    @SerializedName("d_place")
    @Expose
    private String dPlace="";
    @SerializedName("d_district")
    @Expose
    private String dDistrict="";
    /**
     * The fragment prefixes this value with "Pin " and, unlike the other fields, also hides its
     * view when the value is null.
     */
    @SerializedName("d_pincode")
    @Expose
    private String dPincode="";
    @SerializedName("remark")
    @Expose
    private String remark="";
    /**
     * The fragment uses this value both as the Picasso load URL and as the image argument passed
     * to the full-screen view.
     */
    @SerializedName("photo")
    @Expose
    private String photo="";

    public String getOdi() {
        return odi;
    }

    public void setOdi(String odi) {
        this.odi = odi;
    }

    public String getPName() {
        return pName;
    }

    public void setPName(String pName) {
        this.pName = pName;
    }

    public String getPPhone() {
        return pPhone;
    }

    public void setPPhone(String pPhone) {
        this.pPhone = pPhone;
    }

    public String getPAddress() {
        return pAddress;
    }

    public void setPAddress(String pAddress) {
        this.pAddress = pAddress;
    }

    public String getPPlace() {
        return pPlace;
    }

    public void setPPlace(String pPlace) {
        this.pPlace = pPlace;
    }

    public String getPDistrict() {
        return pDistrict;
    }

    public void setPDistrict(String pDistrict) {
        this.pDistrict = pDistrict;
    }

    public String getPPincode() {
        return pPincode;
    }

    public void setPPincode(String pPincode) {
        this.pPincode = pPincode;
    }

    public String getDName() {
        return dName;
    }

    public void setDName(String dName) {
        this.dName = dName;
    }

    public String getDPhone() {
        return dPhone;
    }

    public void setDPhone(String dPhone) {
        this.dPhone = dPhone;
    }

    public String getDAddress() {
        return dAddress;
    }

    public void setDAddress(String dAddress) {
        this.dAddress = dAddress;
    }

    public String getDPlace() {
        return dPlace;
    }

    public void setDPlace(String dPlace) {
        this.dPlace = dPlace;
    }

    public String getDDistrict() {
        return dDistrict;
    }

    public void setDDistrict(String dDistrict) {
        this.dDistrict = dDistrict;
    }

    public String getDPincode() {
        return dPincode;
    }

    public void setDPincode(String dPincode) {
        this.dPincode = dPincode;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
