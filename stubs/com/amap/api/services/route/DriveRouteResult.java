/*
 * Stand-in for AMap search's drive route result (com.amap.api.services; the served client cannot reach its server
 * here). Only walking routes are searched, so this is never made.
 */
package com.amap.api.services.route;

public class DriveRouteResult {
}
