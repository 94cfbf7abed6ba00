/*
 * Holds one push tag rule of four strings, a key, a relation, a value and an operator, which Gson
 * reads from JSON keys of the same names. Realm stores it as a plain object. The class does not
 * check or apply the rule; it only keeps and returns the strings.
 */
package com.landaria.ws.entities.notifications;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * This class models a push tag rule made of
 * a key, a relation, a value and an operator.
 *
 */
public class EPushTag extends RealmObject
{

    @SerializedName("key")
    private String key;

    @SerializedName("relation")
    private String relation;

    @SerializedName("value")
    private String value;

    @SerializedName("operator")
    private String operator;

    /**
     * Realm requires a public no-argument constructor on its model classes, so this one must stay
     * even though it sets nothing.
     */
    public EPushTag(){}

    public String getKey ( )
    {
        return key;
    }

    public void setKey ( String key )
    {
        this.key = key;
    }

    public String getRelation ( )
    {
        return relation;
    }

    public void setRelation ( String relation )
    {
        this.relation = relation;
    }

    public String getValue ( )
    {
        return value;
    }

    public void setValue ( String value )
    {
        this.value = value;
    }

    public String getOperator ( )
    {
        return operator;
    }

    public void setOperator ( String operator )
    {
        this.operator = operator;
    }

    @Override
    public String toString ( )
    {
        return "EPushTag{" +
                "key='" + key + '\'' +
                ", relation='" + relation + '\'' +
                ", value='" + value + '\'' +
                ", operator='" + operator + '\'' +
                '}';
    }
}
