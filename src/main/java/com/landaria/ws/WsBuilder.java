/*
 * Factory returning a new WsClient as the WsInterface on each call.
 */
package com.landaria.ws;

import android.content.Context;

import com.landaria.ws.interfaces.WsInterface;

public class WsBuilder {
    public static WsInterface build(Context ctx) {
        return new WsClient(ctx);
    }
}
