/*
 * Tests SearchHelper's answers to spoken questions. The points and the first scenic area come from
 * the seed data TestServer.start returns. setUp wires an ASRHelperBase whose speakingBegin records
 * each text about to be spoken, so route answers are checked as spoken strings. Facility and intro
 * answers come back as return values. The main looper is idled after each route question, before
 * what was spoken is read.
 */
package com.jalvatro.goba.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jalvatro.goba.TestServer;
import com.jalvatro.goba.model.ScenicInfo;
import com.jalvatro.goba.model.SubScenicPointInfo;
import com.jalvatro.goba.util.ASRHelperBase;
import com.jalvatro.goba.util.amap.AMapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchHelperTest {

    private final List<String> spoken = new ArrayList<>();
    private List<SubScenicPointInfo> points;
    private ScenicInfo scenic;
    private SearchHelper helper;

    @Before
    public void setUp() {
        JsonObject seed = TestServer.start().seed;
        // The TypeToken carries the generic element type Gson needs to build SubScenicPointInfo
        // items, not plain maps.
        points = new Gson().fromJson(seed.get("points"), new TypeToken<List<SubScenicPointInfo>>() {
        }.getType());
        scenic = new Gson().fromJson(seed.getAsJsonArray("scenics").get(0), ScenicInfo.class);
        ASRHelperBase asr = new ASRHelperBase(RuntimeEnvironment.getApplication());
        asr.setASRHelperResultListener(new ASRHelperBase.ASRHelperResultListener() {
            public void speakingBegin(String text) {
                spoken.add(text);
            }

            public void speakingCompleted(Bundle data) {}
            public void returnResult(String result) {}
            public void stopSpeaking() {}
        });
        helper = new SearchHelper(RuntimeEnvironment.getApplication(), asr);
    }

    @Test
    public void routeQuestionsAreAnsweredWithWalkingTimeAndDistance() {
        assertTrue(helper.getSEPlaceByKeyword(points, "从南门到观湖亭要多久", null, true));
        ShadowLooper.idleMainLooper();
        // 207 metres and about 3 minutes are worded by the formatters checked at the end of this
        // test.
        assertEquals("您好，大概需要3分钟，大概207米", spoken.get(0));
        // the start falls back to where one is; a route asked without 多久/多远 is searched but not spoken
        assertTrue(helper.getSEPlaceByKeyword(points, "我想去云溪瀑布有多远", new LatLng(23.176, 113.3), true));
        ShadowLooper.idleMainLooper();
        // This question has neither 多久 nor 多远, so the spoken list keeps just the two answers.
        assertTrue(helper.getSEPlaceByKeyword(points, "从南门去北门", null, true));
        ShadowLooper.idleMainLooper();
        assertEquals("[您好，大概需要3分钟，大概207米, 您好，大概需要7分钟，大概438米]", spoken.toString());
        // geteLatLng holds the end of the last route searched, 北门, at 23.1825, 113.3002.
        assertEquals(new LatLng(23.1825, 113.3002), helper.geteLatLng());
        // Places that match no point make the search return false.
        assertFalse(helper.getSEPlaceByKeyword(points, "从火星到月亮要多久", null, true));
        // the friendly texts the answers use
        assertEquals("0米 999米 1公里 1.2公里", AMapUtil.getFriendlyLength(0) + " " + AMapUtil.getFriendlyLength(999) + " "
                + AMapUtil.getFriendlyLength(1000) + " " + AMapUtil.getFriendlyLength(1234));
        // Seconds become minutes, so 1 second reads as 1分钟. 3600 seconds gives 1小时, and 3900 gives
        // 1小时5分钟.
        assertEquals("1分钟 59分钟 1小时 1小时5分钟", AMapUtil.getFriendlyTime(1) + " " + AMapUtil.getFriendlyTime(3540) + " "
                + AMapUtil.getFriendlyTime(3600) + " " + AMapUtil.getFriendlyTime(3900));
    }

    @Test
    public void facilityMustPlayAndIntroQuestions() {
        assertEquals("有的", helper.serachFacility(points, "景区里有没有洗手间"));
        // The first six points hold no toilet, so the answer is 没有.
        assertEquals("没有", helper.serachFacility(points.subList(0, 6), "有洗手间吗"));
        // A how-many question is answered as 有N个.
        assertEquals("有2个", helper.serachFacility(points, "一共有几个大门"));
        assertEquals("有1个", helper.serachFacility(points, "有多少个餐厅"));
        // Must-play questions list the point names, separated by commas.
        assertEquals("有观湖亭,云溪瀑布", helper.serachFacility(points, "有哪些必玩的景点"));
        assertEquals("没有", helper.serachFacility(points.subList(3, 6), "有什么好玩的景点"));
        // A question about no known facility gives an empty string.
        assertEquals("", helper.serachFacility(points, "今天天气怎么样"));
        // Naming the scenic area returns its intro, and naming a point returns that point's intro.
        // 南门 gives an empty string.
        assertEquals(scenic.getIntro(), helper.narrateScenic(scenic, points, "介绍一下云溪湖景区"));
        assertEquals(points.get(1).getIntro(), helper.narrateScenic(scenic, points, "讲讲观湖亭"));
        assertEquals("", helper.narrateScenic(scenic, points, "讲讲南门"));
    }
}
