package com.landaria.ws.interfaces;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.landaria.config.entities.AppConfig;
import com.landaria.ws.entities.userinfo.RUserInfoUpdate;

/**
 * Networking Interface provides all services available to the public
 */
public interface WsInterface {
    // Download possible config file
    void getRemoteConfigFile(final ResponseListener<AppConfig> listener, @NonNull String configFiletype);
    // Upload user info - picture, handle (username)
    void updateUserInfo(final ResponseListener<RUserInfoUpdate> listener, @NonNull String deviceId, @NonNull String name, @NonNull String handle, @Nullable String pictureB64, boolean sendPushNotification);
}
