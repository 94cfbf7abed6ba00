/*
 * Realm model holding one tag string, which is also its primary key, so each distinct tag string
 * is one row. Like ModelPush, it injects the proxy context and sets its value through the setter.
 */
package com.landaria.db.models;

import io.realm.ModelPushTagRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class ModelPushTag extends RealmObject implements ModelPushTagRealmProxyInterface {
    @PrimaryKey
    public String tag;

    public ModelPushTag() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public ModelPushTag(String tag) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Going through the setter makes a managed proxy store the value in Realm.
        realmSet$tag(tag);
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public void realmSet$tag(String tag) {
        this.tag = tag;
    }
}
