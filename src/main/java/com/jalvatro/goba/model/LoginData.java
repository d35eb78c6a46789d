/*
 * Login response: msg and error from BaseData plus user id, mobile, token, token expiry and chat
 * id.
 */
package com.jalvatro.goba.model;

import java.util.Date;

/**
 * 用户登录请求的返回数据结构
 *
 */
public class LoginData extends BaseData {

    public Data data;

    public class Data {
        public int ID;
        public String Mobile;
        public Date TokenExpireTime;
        public String Token;
        public long ChatId;
    }
}
