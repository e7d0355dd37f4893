package com.dalnoro.learnremit.realmStore;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnoro.learnremit.util.ConstantUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * One Realm file per edition and grade, keyed by editionId, "_" and gradeId. Each file holds
 * one RealmFtfdTrainingInfo row with the training JSON and its version.
 */
public class FtfdTrainingSource
{
    /** What setData was last given per file: getData reads it while the writer thread stores it. */
    private static final Map<String, String> WRITTEN = new ConcurrentHashMap<>();


    /**
     * File name is the FtfdTrainingData prefix followed by the editionGradeKey and ".realm". This
     * file shares the schema version and migration with QuestionRecordSource.
     */
    private Realm getRealmInstance(String editionGradeKey)
    {
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name(ConstantUtils.FtfdTrainingData + editionGradeKey + ".realm")
                .schemaVersion(ConstantUtils.realmVersion)//更改版本号(重要，不然migration不执行)
                .migration(new MyRealMigration())//加上migration（重要，作用就是迁移）
                .build();
        return Realm.getInstance(realmConfiguration);
    }


    /**
     * 保存训练题数据和版本号
     *
     * @param version  版本号
     * @param editionGradeKey   editionId, "_" and gradeId
     * @param jsonData 训练题数据
     */
    public void setData(int version, String editionGradeKey, String jsonData)
    {
        Realm realm = null;
        try
        {
            realm = getRealmInstance(editionGradeKey);

            // The write runs on a background thread, so setData returns before it is committed;
            // getData answers with the new data meanwhile (a scanned question is looked up at once).
            WRITTEN.put(editionGradeKey, jsonData);
            realm.executeTransactionAsync(bgRealm ->
            {
                // Only the first row is used, so each file keeps a single record.
                RealmFtfdTrainingInfo info = bgRealm.where(RealmFtfdTrainingInfo.class).findFirst();
                if (info != null)
                {
                    info.setFtfdTrainingData(jsonData);
                    info.setVersion(version);
                }
                else
                {
                    RealmFtfdTrainingInfo user = bgRealm.createObject(RealmFtfdTrainingInfo.class);
                    user.setFtfdTrainingData(jsonData);
                    user.setVersion(version);
                }
            });
        }
        finally
        {
            if (realm != null)
            {
                realm.close();
            }
        }
    }


    /**
     * 获取训练数据
     *
     * @param editionGradeKey editionGradeKey
     * @return jsonData
     */
    public String getData(String editionGradeKey)
    {
        if (WRITTEN.containsKey(editionGradeKey))
        {
            return WRITTEN.get(editionGradeKey);
        }
        Realm realm = null;
        try
        {
            realm = getRealmInstance(editionGradeKey);
            RealmFtfdTrainingInfo info = realm.where(RealmFtfdTrainingInfo.class).findFirst();
            if (info == null)
            {
                return null;
            }
            else
            {
                return info.getFtfdTrainingData();
            }
        }
        finally
        {
            if (realm != null)
            {
                realm.close();
            }
        }
    }

    //获取版本号
    public String getVersion(String editionGradeKey)
    {
        Realm realm = null;
        try
        {
            realm = getRealmInstance(editionGradeKey);
            RealmFtfdTrainingInfo info = realm.where(RealmFtfdTrainingInfo.class).findFirst();
            if (info == null)
            {
                // With nothing stored, the version is reported as "0".
                return "0";
            }
            else
            {
                return String.valueOf(info.getVersion());
            }
        }
        finally
        {
            if (realm != null)
            {
                realm.close();
            }
        }
    }

    /**
     * 根据传过来的 type,editionGradeKey  获得相应的 数据列表
     *
     * @param trainingType type
     * @param editionGradeKey       editionGradeKey
     * @return jsonArray
     */
    public JSONArray getFtfdTypeList(String trainingType, String editionGradeKey)
    {
        // Returns null when the user has no stored data.
        String data = getData(editionGradeKey);
        JSONArray jsonArray = JSONArray.parseArray(data);
        // A null parse result gives an empty array.
        if (jsonArray != null)
        {
            for (int i = 0; i < jsonArray.size(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String trainingType1 = jsonObject.getString("trainingType");
                // trainingType must not be null. The first entry with a matching "trainingType"
                // wins.
                if (trainingType.equals(trainingType1))
                {
                    return jsonObject.getJSONArray(getQuestionListType(trainingType));
                }
            }
            // An unknown type gives an empty array.
            return new JSONArray();
        }
        else
        {
            return new JSONArray();
        }
    }

    /**
     * 根据传过来的 type,editionGradeKey  采集的题目数据需要用到的 json数据
     *
     * @param editionGradeKey   editionGradeKey
     * @param examType examType
     * @param position position
     * @return Str
     */
    public static String getQuestionData(String editionGradeKey, String examType, int position)
    {
        // position must be within the list for examType. An empty list has no valid position.
        FtfdTrainingSource ftfdTrainingSource = new FtfdTrainingSource();
        JSONArray ftfdTypeList = ftfdTrainingSource.getFtfdTypeList(examType, editionGradeKey);
        JSONObject dataObject = ftfdTypeList.getJSONObject(position);
        return dataObject.getString("outFtfdChStemDtoList");
    }


    //分段打印长日志
    public static void i(String tag, String msg)
    {
        // Splits long messages into chunks that fit the log limit. With a 4-character tag each
        // chunk is 1997 characters, so 5000 characters log as 1997, 1997 and 1006.
        int segmentSize = 2001 - tag.length();
        while (msg.length() > segmentSize)
        {
            String segment = msg.substring(0, segmentSize);
            Log.i(tag, segment);
            msg = msg.substring(segmentSize);
        }
        // The remainder is always logged, even when it is empty.
        Log.i(tag, msg);
    }

    //获取某种题目类型 在总数据中的关键字。
    public static String getQuestionListType(String stemType)
    {
        // Any type other than "1", "2" or "3" gives an empty key.
        String type = "";
        if ("3".equals(stemType))
        {
            type = "outFtfdSetsQuestionsDtoList";
        }
        if ("2".equals(stemType))
        {
            type = "outFtfdStemTypeDtoList";
        }
        if ("1".equals(stemType))
        {
            type = "outFtfdUnitDtoList";
        }
        return type;
    }


}
