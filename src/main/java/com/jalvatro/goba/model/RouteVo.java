/*
 * Route point as plain fields: id, coordinates and add time held as strings.
 */
package com.jalvatro.goba.model;

public class RouteVo {
    public String id;
    public String lat;
    public String lng;
    public String tips;
    public boolean isWc;
    public String addtime;

}
