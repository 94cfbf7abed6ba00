package com.landaria.ws.entities.notifications;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * This entity will be used only to store strings inside of
 * a notification entity.
 */
public class ELocalizableStrings extends RealmObject
{

    /**
     * The only stored locale; the JSON key must stay "en" to match the payload.
     */
    @SerializedName("en")
    public String en;

    /**
     * Realm needs a public no-argument constructor; the field starts empty rather than null.
     */
    public ELocalizableStrings ( )
    {
        this.en = "";
    }

    public ELocalizableStrings ( String en )
    {
        // The first assignment is overwritten at once, so a null argument leaves the field null.
        this.en = "";
        this.en = en;
    }

    @Override
    public String toString ( )
    {
        return "ELocalizableStrings{" +
                "en='" + en + '\'' +
                '}';
    }
}
