/*
 * Stand-in for ShareSDK's signed-in account record (cn.sharesdk, served only from its vendor's own repository).
 */
package cn.sharesdk.framework;

public class PlatformDb {
    String userId, userName, userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
