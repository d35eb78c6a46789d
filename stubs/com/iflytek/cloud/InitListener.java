/*
 * Stand-in for iFlytek's engine start callback (com.iflytek.cloud, not served by any registry).
 * The Android engines behind the stand-ins need no start-up report; the project passes none.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
