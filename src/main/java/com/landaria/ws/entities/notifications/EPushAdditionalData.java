/*
 * Holds the extra data attached to a push notification, a website and a large image url, as a
 * Realm object that Gson fills from JSON. It only stores and returns these two strings.
 */
package com.landaria.ws.entities.notifications;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class EPushAdditionalData extends RealmObject
{
    @SerializedName("website")
    private String website;

    @SerializedName("large_image")
    private String largeImageUrl;

    public EPushAdditionalData ( ){}

    public EPushAdditionalData ( String website, String largeImageUrl )
    {
        this.website = website;
        this.largeImageUrl = largeImageUrl;
    }

    public String getWebsite ( )
    {
        return website;
    }

    public void setWebsite( String website )
    {
        this.website = website;
    }

    public String getLargeImageUrl( )
    {
        return largeImageUrl;
    }

    public void setLargeImageUrl( String largeImageUrl )
    {
        this.largeImageUrl = largeImageUrl;
    }

    @Override
    public String toString()
    {
        return "EPushAdditionalData{" +
                "website='" + website + '\'' +
                ", largeImageUrl='" + largeImageUrl + '\'' +
                '}';
    }
}
