/*
 * Checks the two Realm-backed stores read by the practice screens: FtfdTrainingSource keeps one
 * textbook's training JSON together with a version number, and QuestionRecordSource keeps one
 * user's answer records. Writes go through setData, and the test polls with waitUntil until a read
 * reflects them, so it never assumes a write has landed when setData returns. The migration test
 * first puts files declaring schemaVersion 1 and 2 into the app's files directory, then opens new
 * store instances over them.
 */
package com.dalnoro.learnremit.realmStore;

import static com.dalnoro.learnremit.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.prompt.bean.PatternQuestionBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The local stores the practice screens read: the training data of a textbook and the answer
 * records of a user, kept in Realm files.
 */
@RunWith(RobolectricTestRunner.class)
public class RealmStoreTest {

    /**
     * Two training entries. Type "1" holds a unit list of two units, and type "2" holds a
     * stem-type list of one item. Each outFtfdChStemDtoList is a JSON string nested inside the
     * JSON rather than an array, so it is stored and returned as text.
     */
    private static final String TRAINING = "[{\"trainingType\":\"1\",\"outFtfdUnitDtoList\":["
            + "{\"unitId\":\"u1\",\"unitName\":\"Unit 1\",\"outFtfdChStemDtoList\":\"[{\\\"stemType\\\":5}]\"},"
            + "{\"unitId\":\"u2\",\"unitName\":\"Unit 2\",\"outFtfdChStemDtoList\":\"[]\"}]},"
            + "{\"trainingType\":\"2\",\"outFtfdStemTypeDtoList\":[{\"stemType\":1,\"outFtfdChStemDtoList\":\"[]\"}]}]";

    @Test
    public void trainingDataIsSavedWithItsVersionAndReadByType() {
        FtfdTrainingSource source = new FtfdTrainingSource();
        // A textbook key with nothing saved reads as version "0", not null.
        assertEquals("0", source.getVersion("e1g7"));

        // The arguments are version, textbook key and the training JSON; the version is read back
        // as a string, so 4 is awaited as "4".
        source.setData(4, "e1g7", TRAINING);
        waitUntil(() -> "4".equals(source.getVersion("e1g7")));
        // Type "1" yields that entry's unit list, so there are two units and index 1 is the second
        // unit.
        JSONArray units = source.getFtfdTypeList("1", "e1g7");
        assertEquals(2, units.size());
        assertEquals("Unit 2", units.getJSONObject(1).getString("unitName"));
        assertEquals(1, source.getFtfdTypeList("2", "e1g7").size());
        // A type with no entry yields an empty array rather than null.
        assertEquals(0, source.getFtfdTypeList("3", "e1g7").size());
        // The static lookup takes textbook, type and unit index 0 and returns the first unit's
        // nested stem list exactly as it was stored.
        assertEquals("[{\"stemType\":5}]", FtfdTrainingSource.getQuestionData("e1g7", "1", 0));
        // Data is kept per textbook key, so e2g7 still reads the default "0".
        assertEquals("0", source.getVersion("e2g7"));

        // a newer version from the server replaces the stored one
        source.setData(5, "e1g7", "[{\"trainingType\":\"1\",\"outFtfdUnitDtoList\":[]}]");
        // Saving version 5 replaces the stored data, which shrinks the type "1" unit list from 2
        // to 0.
        waitUntil(() -> "5".equals(source.getVersion("e1g7")));
        assertEquals(0, source.getFtfdTypeList("1", "e1g7").size());
    }

    @Test
    public void answerRecordsAreSavedUpdatedAndCleared() {
        // The arguments are user id, question id, stem type, the user's answer, the analysis JSON
        // and the right answer.
        QuestionRecordSource source = new QuestionRecordSource();
        source.setData("42", "q1", 5, "", "{\"result\":{\"overall\":80}}", "");
        source.setData("42", "q2", 1, "B", "", "A");
        // Records come back in the order they were first saved, so index 1 is q2.
        waitUntil(() -> source.getRecord("42").length == 2);
        PatternQuestionBean choice = source.getRecord("42")[1];
        assertEquals("q2", choice.questionId);
        assertEquals(1, choice.stemType);
        assertEquals("B", choice.ownerNumber);
        assertEquals("A", choice.rightNumber);

        // Saving q2 again updates its record in place: the count stays 2 and q1's stem type 5 is
        // untouched, so question id acts as the key.
        source.setData("42", "q2", 1, "A", "", "A");
        waitUntil(() -> "A".equals(source.getRecord("42")[1].ownerNumber));
        assertEquals(2, source.getRecord("42").length);
        assertEquals(5, source.getRecord("42")[0].stemType);
        // A user with no records gets an empty array, not null.
        assertEquals(0, source.getRecord("43").length);

        // The clear removes every record of user 42, so the count drops to 0.
        source.clearRecord("42");
        waitUntil(() -> source.getRecord("42").length == 0);
    }

    @Test
    public void filesOfOlderSchemaVersionsAreMigrated() throws IOException {
        // version 1 had only the training table; version 2 added the records without score and stem type
        write(ConstantUtils.FtfdTrainingData + "e1g7.realm", "{\"schemaVersion\":1,\"tables\":{"
                + "\"RealmFtfdTrainingInfo\":{\"primaryKey\":null,\"fields\":{\"version\":\"Integer\","
                + "\"ftfdTrainingData\":\"String\"},\"rows\":[{\"version\":7,\"ftfdTrainingData\":\"[]\"}]}}}");
        // The record file is named after the user id, while the training file name carries the
        // ConstantUtils.FtfdTrainingData prefix.
        write("42.realm", "{\"schemaVersion\":2,\"tables\":{\"RealmQuestionRecordInfo\":{\"primaryKey\":\"questionId\","
                + "\"fields\":{\"ownerNumber\":\"String\",\"rightNumber\":\"String\",\"questionId\":\"String\"},"
                + "\"rows\":[{\"ownerNumber\":\"C\",\"rightNumber\":\"D\",\"questionId\":\"q9\"}]}}}");

        // Opening the schema 1 file still yields its stored version 7.
        assertEquals("7", new FtfdTrainingSource().getVersion("e1g7"));
        QuestionRecordSource records = new QuestionRecordSource();
        PatternQuestionBean old = records.getRecord("42")[0];
        assertEquals("q9", old.questionId);
        assertEquals("C", old.ownerNumber);
        // Fields missing from the schema 2 file read back as defaults: null for the score and 0
        // for the stem type.
        assertNull(old.analysisScore);
        assertEquals(0, old.stemType);

        // After migration the new stem type field can be written, and it updates q9 rather than
        // adding a row.
        records.setData("42", "q9", 7, "D", "", "D");
        waitUntil(() -> records.getRecord("42")[0].stemType == 7);
    }

    private static void write(String name, String content) throws IOException {
        // This goes into the Robolectric application's files directory, where the stores above
        // open their files; an existing file of that name is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content is written as UTF-8 bytes, and try-with-resources closes the stream
            // before the stores read it.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
