/*
 * Stand-in for Baidu's text label options (com.baidu.mapapi, a renderer, not served by any registry): kept only.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    int bgColor, fontSize, fontColor;
    String text;
    float rotate;
    LatLng position;

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions rotate(float rotate) {
        this.rotate = rotate;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
