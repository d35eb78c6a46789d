package com.jalvatro.goba;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's side of MultiDex: on the JVM there is nothing to install. */
@Implements(android.support.multidex.MultiDex.class)
public class NoopMultiDexShadow {
    @Implementation
    protected static void install(android.content.Context context) {
    }
}
