/*
 * Test helpers that read a tour screen's private state by reflection. marker finds a map marker by
 * its title in the screen's aMapOverlayHelper, and intro reads the SubScenicPointInfo attached to
 * that marker. spokenList walks private fields down to the TextToSpeech object, so the Robolectric
 * shadow can list what it was told to say.
 */
package com.jalvatro.goba.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.speech.tts.TextToSpeech;

import com.amap.api.maps.model.Marker;
import com.jalvatro.goba.model.SubScenicPointInfo;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Steps shared by the tests of the two tour screens: their point markers and what their speech helper said. */
final class Tours {

    static Marker marker(Activity screen, String title) {
        Map<?, Marker> markers = ReflectionHelpers.getField(ReflectionHelpers.getField(screen, "aMapOverlayHelper"), "mMarkers");
        for (Marker m : markers.values()) {
            if (m.getTitle().equals(title)) return m;
        }
        // When no marker carries the title, the test fails with the title as the message instead
        // of returning null.
        throw new AssertionError(title);
    }

    static String intro(Activity screen, String title) {
        return ((SubScenicPointInfo) marker(screen, title).getObject()).getIntro();
    }

    static List<String> spokenList(Activity screen) {
        Object tts = screen;
        // Fields are read in this order, each from the object the previous read returned, so mTts
        // is read twice on two different objects.
        for (String field : new String[] {"asrHelper", "mTts", "mTts", "tts"}) tts = ReflectionHelpers.getField(tts, field);
        return shadowOf((TextToSpeech) tts).getSpokenTextList();
    }

    private Tours() {
    }
}
