package com.dalnoro.learnremit.realmStore;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class RealmQuestionRecordInfo extends RealmObject
{

    /**
     * Primary key: each file holds at most one record per question, and the key is set when the
     * row is created.
     */
    @PrimaryKey
    public String questionId;

    public String rightNumber;

    public String ownerNumber;

    public String analysisScore;

    /**
     * A non-null int, matching the required stemType field added by the version 2 migration.
     */
    public int stemType;

    public int getStemType()
    {
        return stemType;
    }

    public void setStemType(int stemType)
    {
        this.stemType = stemType;
    }

    public String getRightNumber()
    {
        return rightNumber;
    }

    public String getAnalysisScore()
    {
        return analysisScore;
    }

    public void setAnalysisScore(String analysisScore)
    {
        this.analysisScore = analysisScore;
    }

    public void setRightNumber(String rightNumber)
    {
        this.rightNumber = rightNumber;
    }

    public String getOwnerNumber()
    {
        return ownerNumber;
    }

    public void setOwnerNumber(String ownerNumber)
    {
        this.ownerNumber = ownerNumber;
    }

    public String getQuestionId()
    {
        return questionId;
    }

    public void setQuestionId(String questionId)
    {
        this.questionId = questionId;
    }
}
