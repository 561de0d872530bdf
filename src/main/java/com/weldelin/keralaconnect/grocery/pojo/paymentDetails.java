/*
 * Gson model for one payment option record. It maps the id, provider, qr_code and upi_code JSON
 * keys to string fields with getters and setters.
 */
package com.weldelin.keralaconnect.grocery.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class paymentDetails  {

    /**
     * Unlike OrderDetail, these fields have no initializer, so a key missing from the JSON stays
     * null and callers need to check for null before comparing.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("provider")
    @Expose
    private String provider;
    @SerializedName("qr_code")
    @Expose
    private String qrCode;
    @SerializedName("upi_code")
    @Expose
    private String upi_code;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getUpi_code() {
        return upi_code;
    }

    public void setUpi_code(String upi_code) {
        this.upi_code = upi_code;
    }

}
