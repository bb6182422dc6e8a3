// Stand-in for the Realm runtime: the list type of to-many fields (a plain list; the store keeps its own rows).
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
        super();
    }
}
