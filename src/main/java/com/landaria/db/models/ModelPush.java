/*
 * Realm model for a received push notification: a string id as primary key, text fields, a list of
 * ModelPushTag rows and a receive timestamp. It implements the Realm proxy interface with plain
 * getters and setters over public fields. When Realm hands out a managed proxy subclass, those
 * accessors are overridden to read and write the database. That is why the constructors set values
 * through realmSet$ methods rather than assigning fields directly.
 */
package com.landaria.db.models;

import io.realm.ModelPushRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class ModelPush extends RealmObject implements ModelPushRealmProxyInterface {
    @PrimaryKey
    public String id;
    public String title;
    public String description;
    public String largeImageURL;
    public String url;
    public RealmList<ModelPushTag> tags;
    public long receivedTimestamp;

    public ModelPush() {
        // A managed proxy needs its Realm object context injected before any accessor is used.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The id is not set here; it stays null until realmSet$id is called.
     */
    public ModelPush(RealmList<ModelPushTag> tags, String title, String description, String largeImageURL, String url, long received_timestamp) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Each value goes through its setter, so on a managed proxy it is written to Realm rather
        // than only to the field.
        realmSet$tags(tags);
        realmSet$title(title);
        realmSet$description(description);
        realmSet$largeImageURL(largeImageURL);
        realmSet$url(url);
        // The timestamp is stored as given; this class does not check or convert its unit.
        realmSet$receivedTimestamp(received_timestamp);
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$largeImageURL() {
        return largeImageURL;
    }

    @Override
    public long realmGet$receivedTimestamp() {
        return receivedTimestamp;
    }

    @Override
    public RealmList realmGet$tags() {
        return tags;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$largeImageURL(String largeImageURL) {
        this.largeImageURL = largeImageURL;
    }

    @Override
    public void realmSet$receivedTimestamp(long receivedTimestamp) {
        this.receivedTimestamp = receivedTimestamp;
    }

    @Override
    public void realmSet$tags(RealmList tags) {
        this.tags = tags;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }
}
