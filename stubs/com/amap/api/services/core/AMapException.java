/*
 * Stand-in for AMap search's error type (com.amap.api.services; the served client cannot reach its server here):
 * only the success code is used.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
