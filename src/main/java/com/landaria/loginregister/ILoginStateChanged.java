/*
 * Callback receiving the new login state, true when logged in.
 */
package com.landaria.loginregister;

public interface ILoginStateChanged {
    void onLoginStateChanged(boolean isLoggedIn);
}
