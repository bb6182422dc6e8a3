// Stand-in for the Realm runtime: what every stored model class is.
package io.realm;

public interface RealmModel {
}
