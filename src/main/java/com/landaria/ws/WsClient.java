package com.landaria.ws;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.landaria.config.entities.AppConfig;
import com.landaria.utils.UString;
import com.landaria.ws.entities.userinfo.RUserInfoUpdate;
import com.landaria.ws.interfaces.ResponseListener;
import com.landaria.ws.interfaces.WsInterface;
import com.landaria.ws.managers.MRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class wraps all webservice calls,
 * includes each webservice call wrapper method.
 *
 */
public class WsClient implements WsInterface
{

    private static final String TAG = UString.makeTag ( WsClient.class );

    /**
     * Each request waits at most this long for an answer; with zero retries a timeout reports
     * straight to the listener's error path.
     */
    private static final int INITIAL_TIMEOUT_MS = 8000;

    /**
     * Null until the first call, then fetched once from the context passed to call and reused for
     * every later request.
     */
    private MRequest requestManager;

    private Context mCtx;

    /**
     * Private so every client has a context; call needs one to obtain the request manager.
     */
    private WsClient()
    {
        /*
          Use WsClient ( Context ctx ) instead
         */
    }

    public WsClient ( Context ctx )
    {
        this.mCtx = ctx;
    }

    /* ***************************************************
        COMMUNICATION
    *************************************************** */

    /**
     * Call a given request
     *
     * @param context - context used to get the request manager
     * @param request - request to communicate
     */
    private void call ( Context context, JsonObjectRequest request )
    {
        /*
          Lazily get the request manager
         */
        if ( requestManager == null )
            requestManager = MRequest.getInstance( context );

        /*
          We do not want to cache all the time
          our requests / answers
         */
        request.setShouldCache( false );

        // Volley answers through the listener given at construction, which is both the success and
        // error callback.
        requestManager.call( request );
    }

    /* ***************************************************
        WS CALL METHODS
    *************************************************** */

    /**
     * This method process the request and sets the basic
     * attributes method, url, params and listener.
     * A second boolean attribute is added, withHeaders.
     * When this attribute is true, the request is built
     * as a JsonObjectRequestWithHeaders.
     *
     * @param method - Volley api : GET, POST, DELETE or PUT
     * @param url - target url
     * @param params - params body
     * @param listener - action that occurs when the webservice
     *                 is answering
     * @param withHeaders - set whether the request should carry extra headers
     * @param <T> - response model
     */
    private <T> void preWsCall ( int method, String url, JSONObject params, ResponseListener<T> listener, boolean withHeaders )
    {
        // The listener is passed twice because ResponseListener serves as both the response and
        // the error listener.
        JsonObjectRequest jsObjRequest;

        // Only the header-carrying subclass differs; method, url, body and listener are identical
        // in both branches.
        if (withHeaders)
            jsObjRequest = new JsonObjectRequestWithHeaders(method, url, params, listener, listener);
        else
            jsObjRequest = new JsonObjectRequest(method, url, params, listener, listener);

        /*
          Add a timeout in case of connection problems, without retries
         */
        jsObjRequest.setRetryPolicy( new DefaultRetryPolicy( INITIAL_TIMEOUT_MS,
                                                             0,
                                                             DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );

        /*
          We do not want to cache all the time
          our requests / answers
         */
        jsObjRequest.setShouldCache( false );

        /*
          We want to call the main method to process request
         */
        call ( mCtx, jsObjRequest );
    }

    /**
     * This method process the request and sets the basic
     * attributes method, url, params and listener
     *
     * @param method - Volley api : GET, POST, DELETE or PUT
     * @param url - target url
     * @param params - params body
     * @param listener - action that occurs when the webservice is answering
     * @param <T> - response model
     */
    private <T> void preWsCall ( int method, String url, JSONObject params, ResponseListener<T> listener )
    {
        // The plain overload never adds headers.
        preWsCall(method, url, params, listener, false);
    }

    /* ***************************************************
        WS CALLS
    *************************************************** */

    @Override
    public void getRemoteConfigFile ( ResponseListener<AppConfig> listener, @NonNull String url )
    {
        /*
          We have absolutely no params here
         */
        JSONObject jsonParams = null;

        /*
          Process the call
         */
        preWsCall( Request.Method.GET, url, jsonParams, listener );
    }

    /**
     * A blank host url fails fast through the listener's error callback, without building or
     * sending a request.
     */
    @Override
    public void updateUserInfo ( ResponseListener<RUserInfoUpdate> listener,
                                 @NonNull String hostUrl,
                                 @NonNull String oneSignalIdetifier,
                                 @NonNull String deviceToken,
                                 @Nullable String userName,
                                 boolean bUpdate )
    {
        /*
          Just in case, if the user info url is empty,
          we are going to interrupt the call.
         */
        if ( !UString.stringExists( hostUrl ) )
        {
            // A null listener means the failure is dropped silently apart from the early return.
            if ( listener != null )
                listener.onErrorResponse( new VolleyError ( "Url for user info is invalid." ) );
            return;
        }

        // The body is built even if one put fails; a JSONException is only logged and the request
        // still goes out with whatever keys were set.
        JSONObject jsonParams = new JSONObject();

        /*
          Now we push in params the OSid, the device token
          and the user name when there is one
         */
        try
        {
            // A null identifier makes put remove the key rather than store null, so the body may
            // lack it.
            jsonParams.put( "oneSignalID", oneSignalIdetifier );
            jsonParams.put( "deviceToken", deviceToken );
            // A missing or empty user name is left out of the body entirely instead of being sent
            // empty.
            if (UString.stringExists(userName)) jsonParams.put("userName", userName);
        }
        catch ( JSONException ex )
        {
            Log.e( TAG, "OUPS :: failed to set params for update user info" + ex.getMessage() );
        }

        /*
          Now we make the call
         */
        preWsCall(
                ( bUpdate ) ? Request.Method.PUT : Request.Method.POST,
                hostUrl,
                jsonParams,
                listener );
    }

}
