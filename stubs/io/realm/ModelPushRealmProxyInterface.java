/*
 * Stand-in for the Realm database library (io.realm), which cannot run on the JVM: only the members
 * this app calls. Objects live in memory in one store per process and are written as JSON to a file
 * under the app's files dir at each commit, so stored data outlives the process.
 */
package io.realm;

/** The accessors Realm's annotation processor would generate for ModelPush. */
public interface ModelPushRealmProxyInterface {
    String realmGet$description();
    String realmGet$id();
    String realmGet$largeImageURL();
    long realmGet$receivedTimestamp();
    RealmList realmGet$tags();
    String realmGet$title();
    String realmGet$url();
    void realmSet$description(String value);
    void realmSet$id(String value);
    void realmSet$largeImageURL(String value);
    void realmSet$receivedTimestamp(long value);
    void realmSet$tags(RealmList value);
    void realmSet$title(String value);
    void realmSet$url(String value);
}
