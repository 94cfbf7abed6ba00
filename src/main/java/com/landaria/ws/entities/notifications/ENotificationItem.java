/*
 * Models a single notification that Gson fills from JSON, using the key named in each
 * @SerializedName, and that Realm stores with notificationID as its primary key. The title,
 * description and large icon getters substitute an empty string for a missing value, while the
 * other getters return the stored field as it is. The url accessors read and write the launchURL
 * field, so hasUrl, getUrl and setUrl all share that one value. Additional data and the raw
 * payload are kept as plain strings rather than parsed objects, and RNotifications holds these
 * items in a RealmList.
 */
package com.landaria.ws.entities.notifications;

import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * This class models a notification item that is parsed
 * and stored in the app's Realm database.
 */
public class ENotificationItem extends RealmObject
{

    /**
     * Realm allows only one stored item per notificationID, so this value must be set before the
     * object is saved.
     */
    @SerializedName("notificationID")
    @PrimaryKey
    private String notificationID;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("userId")
    private String userId;

    @SerializedName("largeIcon")
    private String largeIcon;

    @SerializedName("smallIcon")
    private String smallIcon;

    @SerializedName("fromProjectNumber")
    private String fromProjectNumber;

    /**
     * Gson fills this from the "launchURL" key, and the class exposes it only through getUrl,
     * setUrl and hasUrl.
     */
    @SerializedName("launchURL")
    private String launchURL;

    @SerializedName("rawPayload")
    private String rawPayload;

    /**
     * Stored as a boxed Long, so it can be null, for example when the JSON has no
     * "timeStampReceived" key.
     */
    @SerializedName("timeStampReceived")
    private Long timeStampReceived;

    /**
     * Held as an unparsed string; any structure inside it is left to the caller to read.
     */
    @SerializedName("additionalData")
    private String additionalData;

    public ENotificationItem(){}

    public String getUserId ( )
    {
        return userId;
    }

    public void setUserId ( String userId )
    {
        this.userId = userId;
    }

    /**
     * @return true if the notification has an url,
     *         false otherwise.
     */
    public boolean hasUrl()
    {
        // Reads launchURL through getUrl and defers to UString.stringExists to decide whether the
        // url counts as present.
        return UString.stringExists( this.getUrl() );
    }

    public String getUrl ( )
    {
        return launchURL;
    }

    public void setUrl ( String url )
    {
        this.launchURL = url;
    }

    public String getTitle ( )
    {
        // A null title becomes "", so callers can use the result without a null check.
        return ( title != null ) ? title : "";
    }

    public void setTitle ( String title )
    {
        this.title = title;
    }

    public long getTimeStampReceived ( )
    {
        // The stored Long is unboxed to a primitive long, so the timestamp must be set before this
        // is called; a null value throws NullPointerException.
        return timeStampReceived;
    }

    public void setTimeStampReceived ( Long timeStampReceived )
    {
        this.timeStampReceived = timeStampReceived;
    }

    public String getDescription ( )
    {
        return ( description != null ) ? description : "";
    }

    public void setDescription ( String d )
    {
        this.description = d;
    }

    public String getLargeIcon ( )
    {
        // Unlike getTitle, this passes the value through UString.stringExists and returns ""
        // whenever that check rejects it.
        return UString.stringExists(largeIcon) ? largeIcon : "";
    }

    public void setLargeIcon ( String largeIcon )
    {
        this.largeIcon = largeIcon;
    }

    public String getNotificationID ()
    {
        return notificationID;
    }

    public void setNotificationID ( String notificationID )
    {
        this.notificationID = notificationID;
    }

    public String getAdditionalData ()
    {
        return additionalData;
    }

    public void setAdditionalData( String additionalData )
    {
        this.additionalData = additionalData;
    }

    public String getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon( String smallIcon ) {
        this.smallIcon = smallIcon;
    }

    public String getFromProjectNumber() {
        return fromProjectNumber;
    }

    public void setFromProjectNumber( String fromProjectNumber ) {
        this.fromProjectNumber = fromProjectNumber;
    }

    public String getRawPayload() {
        return rawPayload;
    }

    public void setRawPayload(String rawPayload)
    {
        this.rawPayload = rawPayload;
    }

    @Override
    public String toString ( )
    {
        // Prints the raw fields, not the getter fallbacks, so a missing title shows as null here
        // but as "" from getTitle.
        return "ENotificationItem{" +
                "notificationID='" + notificationID + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", userId='" + userId + '\'' +
                ", largeIcon='" + largeIcon + '\'' +
                ", smallIcon='" + smallIcon + '\'' +
                ", launchURL='" + launchURL + '\'' +
                ", fromProjectNumber='" + fromProjectNumber + '\'' +
                ", additionalData='" + additionalData + '\'' +
                ", rawPayload='" + rawPayload + '\'' +
                ", timeStampReceived=" + timeStampReceived +
                '}';
    }


}
