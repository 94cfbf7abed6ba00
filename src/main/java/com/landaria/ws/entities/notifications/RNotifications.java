/*
 * Holds one page of notifications as Gson reads it from JSON: the total count, the page limit and
 * offset, and the items of the page. Realm stores it like the other entities, with the items held
 * as a RealmList of ENotificationItem. It only stores and returns these values and does no paging
 * math of its own.
 */
package com.landaria.ws.entities.notifications;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * This class models the parsing of
 * a paged list of notifications
 *
 */
public class RNotifications extends RealmObject
{

    /**
     * Read from the "total_count" key; it is kept apart from the list size, since a page holds
     * only part of the total.
     */
    @SerializedName("total_count")
    private int totalCount;

    @SerializedName("limit")
    private int limit;

    @SerializedName("offset")
    private int offset;

    /**
     * Each element is a Realm-managed ENotificationItem, so saving this object also saves the
     * items in the list.
     */
    @SerializedName("notifications")
    private RealmList<ENotificationItem> notifications;

    public RNotifications( ) {}

    public RNotifications ( int totalCount, int limit, int offset, RealmList<ENotificationItem> notifications )
    {
        this.totalCount = totalCount;
        this.limit = limit;
        this.offset = offset;
        // Keeps a reference to the list it is given rather than building a new RealmList, so later
        // changes to that list show up here.
        this.notifications = notifications;
    }

    public int getTotalCount( )
    {
        return totalCount;
    }

    public void setTotalCount( int totalCount )
    {
        this.totalCount = totalCount;
    }

    public int getLimit( )
    {
        return limit;
    }

    public void setLimit( int limit )
    {
        this.limit = limit;
    }

    public int getOffset( )
    {
        return offset;
    }

    public void setOffset( int offset )
    {
        this.offset = offset;
    }

    public RealmList<ENotificationItem> getNotifications( )
    {
        return notifications;
    }

    public void setNotifications( RealmList<ENotificationItem> notifications )
    {
        this.notifications = notifications;
    }

    @Override
    public String toString ( )
    {
        // Appends the list's own toString, so the output grows with the number of notifications in
        // the page.
        return "RNotifications{" +
                "totalCount=" + totalCount +
                ", limit=" + limit +
                ", offset=" + offset +
                ", notifications=" + notifications +
                '}';
    }
}
