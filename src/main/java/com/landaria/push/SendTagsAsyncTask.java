/*
 * Loads configured tag items from the default Realm on a background thread and passes them to
 * HPush.sendTags. It loads either all items or only those flagged as requiring login. The listener
 * is called on the main thread once the background work ends, even when no tags were found.
 */
package com.landaria.push;

import android.os.AsyncTask;

import com.landaria.config.entities.ConfTagItem;
import com.landaria.helpers.HPush;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

public class SendTagsAsyncTask extends AsyncTask<Boolean, Void, Void> {
    private boolean sendTagsWhichRequireLogin;
    private SendTagsListener listener;

    public SendTagsAsyncTask(final boolean sendTagsWhichRequireLogin, final SendTagsListener listener) {
        this.sendTagsWhichRequireLogin = sendTagsWhichRequireLogin;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(final Boolean... sendAsInterest) {
        // Realm instances are bound to the thread that opens them, so the realm is opened and
        // closed inside doInBackground.
        final Realm realm = Realm.getInstance(new RealmConfiguration.Builder().build());
        final RealmResults<ConfTagItem> tags = sendTagsWhichRequireLogin ?
                realm.where(ConfTagItem.class).equalTo("requiresLogin", true).findAll() :
                realm.where(ConfTagItem.class).findAll();

        if (tags.size() > 0) {
            // The first execute argument is the interest flag, so the caller must pass at least
            // one Boolean.
            HPush.sendTags(tags, sendAsInterest[0]);
        }
        // The results are live Realm objects, so the realm is closed only after sendTags has used
        // them.
        realm.close();

        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);

        if (listener != null) {
            listener.onTagsSent();
        }
    }

    public interface SendTagsListener {
        void onTagsSent();
    }
}
