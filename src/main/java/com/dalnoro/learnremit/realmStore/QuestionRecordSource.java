/*
 * Keeps one Realm file per user, named from the userId, holding one RealmQuestionRecordInfo per
 * questionId. setData inserts or updates a record and clearRecord wipes the file, both through
 * asynchronous transactions. getRecord reads every record at once and copies it into plain
 * PatternQuestionBean objects. Each method opens its own instance and closes it in finally. The
 * file uses the shared schema version and MyRealMigration, so any model change must bump
 * ConstantUtils.realmVersion and add a migration step.
 */
package com.dalnoro.learnremit.realmStore;

import com.dalnoro.learnremit.util.ConstantUtils;
import com.dalnoro.learnremit.view.prompt.bean.PatternQuestionBean;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

public class QuestionRecordSource
{

    /**
     * The file name is the userId plus ".realm"; each user's records live in a separate file.
     */
    private Realm getRealmInstance(String userId)
    {
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .name(userId + ".realm")
                .schemaVersion(ConstantUtils.realmVersion)//更改版本号(重要，不然migration不执行)
                .migration(new MyRealMigration())//加上migration（重要，作用就是迁移）
                .build();
        return Realm.getInstance(realmConfiguration);
    }

    public void setData(String userId, String questionId, int stemType, String ownerNumber, String analysisScore, String rightNumber)
    {
        Realm realm = null;
        try
        {
            realm = getRealmInstance(userId);
            // The write runs on a background thread and setData returns before it commits, so a
            // getRecord called straight after may still see the old row; Realm allows asynchronous
            // transactions only on a Looper thread.
            realm.executeTransactionAsync(bgRealm ->
            {
                // The lookup is by primary key; for questionId "q1" already stored, the four
                // fields are overwritten instead of a second row being made.
                RealmQuestionRecordInfo info = bgRealm.where(RealmQuestionRecordInfo.class).equalTo("questionId", questionId).findFirst();
                if (info != null)
                {
                    info.setOwnerNumber(ownerNumber);
                    info.setRightNumber(rightNumber);
                    info.setAnalysisScore(analysisScore);
                    info.setStemType(stemType);
                }
                else
                {
                    // A primary key must be given when the object is created, and creating a key
                    // that already exists would throw, hence the lookup first.
                    RealmQuestionRecordInfo user = bgRealm.createObject(RealmQuestionRecordInfo.class, questionId);
                    user.setRightNumber(rightNumber);
                    user.setOwnerNumber(ownerNumber);
                    user.setAnalysisScore(analysisScore);
                    user.setStemType(stemType);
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

    public PatternQuestionBean[] getRecord(String userId)
    {
        Realm realm = null;
        try
        {
            realm = getRealmInstance(userId);
            // Read synchronously on the calling thread, in no guaranteed order.
            RealmResults<RealmQuestionRecordInfo> realmQuestionRecordInfos = realm.where(RealmQuestionRecordInfo.class)
                    .findAll();
            int count = realmQuestionRecordInfos.size();
            // Sized to the record count; no records gives an empty array, not null.
            PatternQuestionBean[] patternQuestionBeans = new PatternQuestionBean[count];
            for (int i = 0; i < count; i++)
            {
                RealmQuestionRecordInfo realmQuestionRecordInfo = realmQuestionRecordInfos.get(i);
                if (realmQuestionRecordInfo != null)
                {
                    // Values are copied into plain beans so the caller can use them after the
                    // Realm is closed below, which managed objects would not allow.
                    PatternQuestionBean questionBean = new PatternQuestionBean(
                            realmQuestionRecordInfo.getStemType()
                            , realmQuestionRecordInfo.getQuestionId()
                            , realmQuestionRecordInfo.getRightNumber()
                            , realmQuestionRecordInfo.getOwnerNumber()
                            , realmQuestionRecordInfo.getAnalysisScore());
                    // The constructor's first slot is the index, which it does not keep.
                    questionBean.stemType = realmQuestionRecordInfo.getStemType();
                    patternQuestionBeans[i] = questionBean;
                }
            }
            return patternQuestionBeans;
        }
        finally
        {
            if (realm != null)
            {
                realm.close();
            }
        }
    }

    public void clearRecord(String userId)
    {
        Realm realm = null;
        try
        {
            realm = getRealmInstance(userId);
            realm.executeTransactionAsync(bgRealm ->
            {
                if (bgRealm != null)
                {
                    // deleteAll removes every object of every class in this user's file, not only
                    // question records.
                    bgRealm.deleteAll(); //删除所有内容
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
}
