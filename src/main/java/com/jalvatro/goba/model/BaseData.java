/*
 * Common msg and error fields inherited by LoginData and UserData responses.
 */
package com.jalvatro.goba.model;

/**
 * 网络请求基础数据类
 *
 */
public class BaseData {

    public String msg;
    public String error;
}
