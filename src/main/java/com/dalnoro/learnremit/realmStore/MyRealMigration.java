/*
 * Upgrades the Realm schema step by step from the old version. Version 1 gains the question record
 * table, and version 2 gains two more fields on it. Other starting versions are left unchanged.
 */
package com.dalnoro.learnremit.realmStore;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class MyRealMigration implements RealmMigration
{
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion)
    {
        //按版本号依次升级
        if (oldVersion == 1)
        {
            RealmSchema schema = realm.getSchema();

            schema.create("RealmQuestionRecordInfo")
                    .addField("ownerNumber", String.class)
                    .addField("rightNumber", String.class)
                    .addField("questionId", String.class)
                    .addPrimaryKey("questionId");

            // Moving to 2 lets a version 1 file go through the next block too, so it gets both
            // steps in one migration.
            oldVersion++;//版本号自增
        }

        if (oldVersion == 2)
        {
            RealmSchema schema = realm.getSchema();
            schema.get("RealmQuestionRecordInfo")
                    .addField("analysisScore", String.class)
                    .addField("stemType", Integer.class, FieldAttribute.REQUIRED);
        }


    }
}
