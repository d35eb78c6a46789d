/*
 * Stand-in for Baidu's circle options (com.baidu.mapapi, a renderer, not served by any registry): the code only makes one.
 */
package com.baidu.mapapi.map;

public final class CircleOptions extends OverlayOptions {
}
