/*
 * Realm row holding a training JSON string and its version number, with no primary key.
 */
package com.dalnoro.learnremit.realmStore;

import io.realm.RealmObject;

public class RealmFtfdTrainingInfo extends RealmObject
{

    public int version;
    public String ftfdTrainingData;

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public String getFtfdTrainingData()
    {
        return ftfdTrainingData;
    }

    public void setFtfdTrainingData(String ftfdTrainingData)
    {
        this.ftfdTrainingData = ftfdTrainingData;
    }
}
