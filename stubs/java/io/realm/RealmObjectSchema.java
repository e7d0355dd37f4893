/*
 * Stand-in for Realm Java (see io.realm.Realm): one table, its columns (name and type) and primary
 * key, its rows as stored and, once a typed query has read them, its rows as model objects.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {

    final String className;
    final Map<String, String> fields = new LinkedHashMap<>();
    String primaryKey;
    final List<Map<String, Object>> rows = new ArrayList<>();
    List<RealmObject> objects;

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /** Existing rows get the type's default: null, or zero, false or "" when the field is required. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        String type = columnType(fieldType);
        List<FieldAttribute> given = Arrays.asList(attributes);
        boolean required = fieldType.isPrimitive() || given.contains(FieldAttribute.REQUIRED);
        fields.put(fieldName, type);
        for (Map<String, Object> row : rows) {
            row.put(fieldName, required ? Realm.convert(null, type) : null);
        }
        if (given.contains(FieldAttribute.PRIMARY_KEY)) {
            addPrimaryKey(fieldName);
        }
        return this;
    }

    public RealmObjectSchema addPrimaryKey(String fieldName) {
        if (!fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("No field '" + fieldName + "' in '" + className + "'");
        }
        if (primaryKey != null) {
            throw new IllegalStateException("'" + className + "' already has a primary key: " + primaryKey);
        }
        primaryKey = fieldName;
        return this;
    }

    /** A column's type by name, primitives as their boxed class: int and Integer are both "Integer". */
    static String columnType(Class<?> type) {
        if (type == int.class) {
            return "Integer";
        } else if (type == long.class) {
            return "Long";
        } else if (type == boolean.class) {
            return "Boolean";
        } else if (type == double.class) {
            return "Double";
        } else if (type == float.class) {
            return "Float";
        }
        return type.getSimpleName();
    }
}
