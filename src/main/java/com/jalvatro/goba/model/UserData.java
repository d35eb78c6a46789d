/*
 * User-profile response: msg and error from BaseData plus one Data object. Data holds id, mobile,
 * token and its expiry, password, nickname, gender, birthday as a string, grade, integral, status
 * and username.
 */
package com.jalvatro.goba.model;

import java.util.Date;

/**
 * 用户信息请求的返回数据结构
 *
 */
public class UserData extends BaseData {

    public Data data;

    public class Data {
        public int ID;
        public String Mobile;
        public Date TokenExpireTime;
        public String Token;
        public String UserImageUrl;
        public String Password;
        public String Nickname;
        public int Gender;
        public String Birthday;
        public int Grade;
        public int Integral;
        public int Status;
        public String Username;

    }
}
