/*
 * Getters only: the fields are set by reflective JSON binding, so each field name must match its
 * JSON key exactly, underscores included.
 */
package com.jalvatro.goba.model;

/**
 * 微信统一下单的结果，由服务器 data 解析
 */
public class WeChatOrderInfo {

    private String appid;
    private String mch_id;
    private String prepay_id;
    private String nonce_str;

    public String getAppid() {
        return appid;
    }

    public String getMch_id() {
        return mch_id;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonce_str() {
        return nonce_str;
    }
}
