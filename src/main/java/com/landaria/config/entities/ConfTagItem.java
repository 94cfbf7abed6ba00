/*
 * A push tag that gson reads from JSON and Realm stores, with its accessors and the
 * realmGet$/realmSet$ methods working on plain fields. The tag's LocalizableLabel is not stored by
 * Realm; instead it is kept as a JSON string in label. mapToRealm writes that string from the
 * in-memory label, and validateFields calls it last. realmToMap rebuilds the in-memory label from
 * the string and must run on tags loaded from storage before getLabel is used. New tags start
 * selected.
 */
package com.landaria.config.entities;

import com.google.gson.annotations.SerializedName;
import com.landaria.utils.UString;
import com.landaria.ws.utils.UGson;

import io.realm.ConfTagItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class ConfTagItem extends RealmObject implements IConfBase, ConfTagItemRealmProxyInterface {
    private static final String TAG = UString.makeTag(ConfTagItem.class);

    @PrimaryKey
    @SerializedName("Id")
    public String id;
    @SerializedName("Type")
    public String type;
    @SerializedName("Requires_Login")
    public Boolean requiresLogin;
    /**
     * Stored by Realm but not read from JSON; the constructor sets it to true.
     */
    public boolean isSelected;
    /**
     * JSON text of localizableLabel, written by mapToRealm and parsed by realmToMap.
     */
    private String label;
    /**
     * Ignored by Realm, so after loading it stays null until realmToMap runs.
     */
    @Ignore
    @SerializedName("Label")
    private LocalizableLabel localizableLabel;

    public ConfTagItem() {
        super();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$isSelected(true);
    }

    public String getId() {
        return this.realmGet$id();
    }

    public void setId(String id) {
        this.realmSet$id(id);
    }

    /**
     * Throws NullPointerException when localizableLabel is null, for example on a loaded tag
     * before realmToMap, or after setLabel(null).
     */
    public String getLabel() {
        return this.localizableLabel.getLocalizedLabel();
    }

    /**
     * Changes only the in-memory label; the stored string follows only when mapToRealm runs.
     */
    public void setLabel(LocalizableLabel label) {
        this.localizableLabel = label;
    }

    public String getType() {
        return this.realmGet$type();
    }

    public void setType(String type) {
        this.realmSet$type(type);
    }

    public Boolean getRequiresLogin() {
        return this.realmGet$requiresLogin();
    }

    public void setRequiresLogin(Boolean requiresLogin) {
        this.realmSet$requiresLogin(requiresLogin);
    }

    public boolean isSelected() {
        return this.realmGet$isSelected();
    }

    public void setSelected(boolean selected) {
        this.realmSet$isSelected(selected);
    }

    @Override
    public void validateFields() {
        // Each field is checked through its accessor pair, then mapToRealm writes the checked
        // label into the stored string.
        this.realmSet$id(AppConfig.checkAndConfigure(this.realmGet$id()));
        this.localizableLabel = AppConfig.checkAndConfigure(this.localizableLabel);
        this.realmSet$type(AppConfig.checkAndConfigure(this.realmGet$type()));
        this.realmSet$requiresLogin(AppConfig.checkAndConfigure(this.realmGet$requiresLogin()));

        /** Map the values to Realm **/
        this.mapToRealm();
    }

    /**
     * Any missing or unparseable stored string gives an empty label, so getLabel then returns ""
     * instead of throwing.
     */
    public void realmToMap() {
        if (!UString.stringExists(this.realmGet$label())) {
            this.localizableLabel = new LocalizableLabel();
        } else {
            try {
                this.localizableLabel = UGson.fromJson(this.realmGet$label(), LocalizableLabel.class);
            } catch (Exception e) {
                this.localizableLabel = new LocalizableLabel();
                e.printStackTrace();
            }
        }
    }

    public void mapToRealm() {
        try {
            // A null label is stored as ""; if serialising fails, "" is stored as well.
            this.realmSet$label(this.localizableLabel == null ? "" : UGson.objectToJson(this.localizableLabel));
        } catch (Exception e) {
            e.printStackTrace();
            this.realmSet$label("");
        }
    }

    /**
     * Each realmGet$/realmSet$ pair below reads or writes its field directly.
     */
    @Override
    public String realmGet$id() {
        return this.id;
    }

    @Override
    public void realmSet$id(String realm$value) {
        this.id = realm$value;
    }

    @Override
    public String realmGet$label() {
        return this.label;
    }

    @Override
    public void realmSet$label(String realm$value) {
        this.label = realm$value;
    }

    @Override
    public String realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$type(String realm$value) {
        this.type = realm$value;
    }

    @Override
    public Boolean realmGet$requiresLogin() {
        return this.requiresLogin;
    }

    @Override
    public void realmSet$requiresLogin(Boolean realm$value) {
        this.requiresLogin = realm$value;
    }

    @Override
    public boolean realmGet$isSelected() {
        return this.isSelected;
    }

    @Override
    public void realmSet$isSelected(boolean realm$value) {
        this.isSelected = realm$value;
    }
}
