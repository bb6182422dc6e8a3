// Stand-in for the Realm runtime: the base class of the app's stored entities.
package io.realm;

public abstract class RealmObject implements RealmModel {
}
