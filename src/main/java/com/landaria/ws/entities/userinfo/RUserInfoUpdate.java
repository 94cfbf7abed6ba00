package com.landaria.ws.entities.userinfo;

/**
 * Answer of the user info update; the callers read nothing from it.
 */
public class RUserInfoUpdate {
}
