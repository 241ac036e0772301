// Stand-in for the Realm Java database (io.realm): base class of the objects a Realm stores. Their
// non-static, non-transient fields are what is stored.
package io.realm;

public abstract class RealmObject {
}
