/*
 * Plain holder for one saved-route row: id, name, pic and lineid, all strings, stored and returned
 * exactly as given by the setters and getters, with no checks, and null until set.
 */
package com.jalvatro.goba.model;

/**
 * 我的路线（tb_myline 的一行）
 */
public class LineInfo {

    private String id;
    private String name;
    private String pic;
    private String lineid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLineid() {
        return lineid;
    }

    public void setLineid(String lineid) {
        this.lineid = lineid;
    }
}
