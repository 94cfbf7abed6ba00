package com.landaria.config.managers;

import android.content.Context;

/**
 * This class' responsibility is to setup AConfig from local ASSETS JSON file or a remote JSON file.
 * In case it does from the remote file, the remote file content will be stored in a new created local file
 * and subsequent calls will be made from it.
 */
public class MConfigSingleton extends MConfigSingletonBase
{
    /**
     * Only passes the context to the base class; the context is cast to Activity when posting
     * callbacks, so it must be an Activity.
     */
    public MConfigSingleton(Context ctx)
    {
        super(ctx);
    }
}
