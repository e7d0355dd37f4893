/*
 * Checks two rules under Robolectric: how AppPrefsUtils.splitHomeworkList groups and orders
 * homework parsed from JSON by Gson, and how XmlScoreChecker turns a written score XML into a
 * score or a rejection. The first test also checks that both end comparators give a consistent
 * order. The second test must run EtsManager.init and save the system config before any check. It
 * reuses one EtsXmlScoreBean, which each call fills again before the asserts read it.
 */
package com.zaltator.secondary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zaltator.secondary.download.XmlScoreChecker;
import com.zaltator.secondary.model.bean.HomeworkListItemRes;
import com.zaltator.secondary.model.bean.HomeworkListRes;
import com.zaltator.secondary.model.bean.SystemConfigBean;
import com.zaltator.secondary.utils.AppPrefsUtils;
import com.zaltator.secondary.utils.EtsManager;
import com.zaltator.secondary.utils.FileUtils2;
import com.zaltator.secondary.utils.SystemConstant;
import com.zaltator.secondary.utils.homework.HomeworkEndAscComparator;
import com.zaltator.secondary.utils.homework.HomeworkEndDescComparator;
import com.zaltator.secondary.xml.EtsXmlScoreBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Rules the module's jobs rest on: the homework order and the score XML's reject rule.
 */
@RunWith(RobolectricTestRunner.class)
public class EtsRulesTest {

    /**
     * Joins the items' ids in list order into List.toString form, such as "[2, 4, 1, 3]", so one
     * assertEquals checks a whole order.
     */
    private static String ids(List<HomeworkListItemRes> items) {
        List<String> ids = new ArrayList<>();
        for (HomeworkListItemRes item : items) {
            ids.add(item.getId());
        }
        return ids.toString();
    }

    @Test
    public void homeworkIsOrderedByEndAsTheComparatorsAreNamedWithInvalidEndsLast() {
        HomeworkListRes list = new Gson().fromJson("{\"data\":["
                + "{\"id\":\"1\",\"status\":0,\"end\":5000},{\"id\":\"2\",\"status\":0,\"end\":9000},"
                + "{\"id\":\"3\",\"status\":0,\"end\":0},{\"id\":\"4\",\"status\":0,\"end\":5000},"
                + "{\"id\":\"5\",\"status\":2,\"end\":7000},{\"id\":\"6\",\"status\":2,\"end\":3000},"
                + "{\"id\":\"7\",\"status\":2,\"end\":20}]}", HomeworkListRes.class);
        // Groups are read by index: the assertions expect the status 0 items in group 0 and the
        // status 2 items in group 2.
        List<List<HomeworkListItemRes>> split = AppPrefsUtils.splitHomeworkList(list);
        // Status 0 expects falling end: 9000, then the two 5000 ends with id 4 before id 1, then
        // end 0 last.
        assertEquals("[2, 4, 1, 3]", ids(split.get(0)));
        // Status 2 expects rising end, 3000 then 7000, yet end 20 comes after 7000, where the
        // test's name puts the invalid ends.
        assertEquals("[6, 5, 7]", ids(split.get(2)));

        // a consistent order: equal end and id compare equal, and a large list with repeats sorts
        Random random = new Random(7);
        List<HomeworkListItemRes> many = new ArrayList<>();
        // Seed 7 makes the 200 items the same on every run, and ids 0 to 19 with ends 0 to 3500 in
        // steps of 700 give many exact repeats, end 0 among them.
        for (int i = 0; i < 200; i++) {
            many.add(new Gson().fromJson("{\"id\":\"" + random.nextInt(20) + "\",\"end\":"
                    + (random.nextInt(6) * 700) + "}", HomeworkListItemRes.class));
        }
        for (Comparator<HomeworkListItemRes> order : List.of(new HomeworkEndAscComparator(), new HomeworkEndDescComparator())) {
            for (HomeworkListItemRes a : many) {
                for (HomeworkListItemRes b : many) {
                    // For every ordered pair, 40,000 per comparator, compare(a, b) must have the
                    // opposite sign of compare(b, a), which also forces 0 both ways for equal
                    // items.
                    assertEquals(Integer.signum(order.compare(a, b)), -Integer.signum(order.compare(b, a)));
                }
            }
            // Collections.sort can throw IllegalArgumentException when it meets an order that
            // breaks the comparator contract, so a sort that completes is part of the check.
            Collections.sort(many, order);
        }
    }

    private static boolean rejected(String total, String isRejected, String exceptInfo, EtsXmlScoreBean score) {
        // Every call overwrites the same score.xml in the app's cache dir, so only the last
        // written result is read.
        File xml = new File(RuntimeEnvironment.getApplication().getCacheDir(), "score.xml");
        // The XML holds one word element, which is why the word count read back is 1; only
        // total_score, is_rejected and except_info change between calls.
        FileUtils2.writeString("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<xml_result><read_chapter><rec_paper>"
                + "<read_chapter total_score=\"" + total + "\" fluency_score=\"3.0\" is_rejected=\"" + isRejected
                + "\" except_info=\"" + exceptInfo + "\" content=\"It is fine\"><sentence content=\"It is fine\">"
                + "<word content=\"it\" dp_message=\"0\" total_score=\"4\"/></sentence></read_chapter></rec_paper>"
                + "</read_chapter></xml_result>", xml.getPath());
        return XmlScoreChecker.getInstance().isRejected(xml.getPath(), score);
    }

    @Test
    public void scoreXmlGivesTheScoreUnlessRejected() {
        EtsManager.getInstance().init(RuntimeEnvironment.getApplication(), SystemConstant.BUILD_TYPE_ONLINE, "xdh");
        // An accept score of 3.5 puts the checks below either above it (4.20) or under it (3.00).
        AppPrefsUtils.saveSystemConfig(new Gson().fromJson("{\"mobile_accept_reject_score\":\"3.5\"}", SystemConfigBean.class));

        EtsXmlScoreBean score = new EtsXmlScoreBean();
        // 4.20 is above 3.5, so is_rejected=true from the engine is ignored and the total is kept.
        assertFalse(rejected("4.20", "true", "0", score));
        assertEquals(4.2f, score.getCurrentScore(), 0.001);
        assertEquals(1, score.getWordSize());
        // under the accepted score the engine's reject flag decides, and a rejected result scores 0
        assertFalse(rejected("3.00", "false", "0", score));
        assertEquals(3f, score.getCurrentScore(), 0.001);
        assertTrue(rejected("3.00", "true", "0", score));
        assertEquals(0f, score.getCurrentScore(), 0.001);
        // these engine exceptions reject even a passing score
        assertTrue(rejected("4.20", "false", "28676", score));
        // Not every except_info code rejects: 28680 with the same passing score is still accepted.
        assertFalse(rejected("4.20", "false", "28680", score));
    }
}
