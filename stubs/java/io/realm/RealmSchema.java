/* Stand-in for Realm Java (see io.realm.Realm): the tables of one file, by class name. */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {

    final Map<String, RealmObjectSchema> tables = new LinkedHashMap<>();

    public RealmObjectSchema create(String className) {
        if (tables.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema table = new RealmObjectSchema(className);
        tables.put(className, table);
        return table;
    }

    public RealmObjectSchema get(String className) {
        return tables.get(className);
    }
}
