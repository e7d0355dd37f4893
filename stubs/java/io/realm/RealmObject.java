/*
 * Stand-in for Realm Java (see io.realm.Realm): the base of the stored model classes. Their
 * declared fields are the columns.
 */
package io.realm;

public abstract class RealmObject {
}
