/* Stand-in for Realm Java (see io.realm.Realm): the objects of one class that match field values. */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final List<E> objects;
    private final List<String[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, List<E> objects) {
        this.realm = realm;
        this.objects = objects;
    }

    /**
     * Takes only String values. An unknown field name fails only at find, and only when there are
     * objects to test, where Realm rejects it here.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new String[]{fieldName, value});
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(find());
    }

    private List<E> find() {
        realm.checkOpen();
        List<E> found = new ArrayList<>();
        for (E object : objects) {
            boolean matches = true;
            for (String[] condition : conditions) {
                matches &= Objects.equals(Realm.value(object, condition[0]), condition[1]);
            }
            if (matches) {
                found.add(object);
            }
        }
        return found;
    }
}
