/* Stand-in for Realm Java (see io.realm.Realm): what a schema field is besides its type. */
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
