/*
 * Stand-in for the Realm database library (io.realm), which cannot run on the JVM: only the members
 * this app calls. Objects live in memory in one store per process and are written as JSON to a file
 * under the app's files dir at each commit, so stored data outlives the process.
 */
package io.realm;

/** The accessors Realm's annotation processor would generate for ConfTagItem. */
public interface ConfTagItemRealmProxyInterface {
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$label();
    void realmSet$label(String value);
    String realmGet$type();
    void realmSet$type(String value);
    Boolean realmGet$requiresLogin();
    void realmSet$requiresLogin(Boolean value);
    boolean realmGet$isSelected();
    void realmSet$isSelected(boolean value);
}
