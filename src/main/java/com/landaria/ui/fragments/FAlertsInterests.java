/*
 * Shows the configured push-notification tags as toggle rows, with each row's selection kept in
 * Realm. setupItems syncs the config tags into Realm on a background thread. It deletes stored
 * tags no longer configured and inserts new ones, leaving existing rows and their selection alone,
 * then on the main thread reads the rows visible for the current login state and hands them to the
 * adapter. Toggling a row updates that tag's selection in an async Realm transaction and passes it
 * to HPush. The fragment's Realm opens in init and closes in onDestroy; once it is null, late
 * callbacks stop.
 */
package com.landaria.ui.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfTagItem;
import com.landaria.helpers.HPush;
import com.landaria.loginregister.HUser;
import com.landaria.ui.customviews.ToggleView;
import com.landaria.ui.customviews.ToggleView.ToggleViewWithExtrasCallback;
import com.landaria.ui.fragments.bases.FAlertsBase;
import com.landaria.utils.UString;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class FAlertsInterests extends FAlertsBase {

	private final static String TAG = UString.makeTag(FAlertsInterests.class);

    private final int SWIPE_TO_REFRESH_DELAY_HIDE_MS = 2 * 1000; // 2 sec

    /**
     * Main-thread Realm used for reads and for starting toggle transactions; null after onDestroy.
     */
    private Realm mRealm;

    private RecyclerView list_view;
    private LinearLayoutManager mLayoutManager;
    private AdapterInterests mAdapter;
    private SwipeRefreshLayout pull_to_refresh;


    /**
     * List the adapter reads from; null until the first sync finishes, which getItemCount treats
     * as zero rows.
     */
    private ArrayList<ConfTagItem> mItems;
    private boolean mAllPushesAreSwitchedOn = true;


    //==============================================================================================
    // life cycle
    //==============================================================================================
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_alerts_interests, container, false);
        init(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    public void onFragCameInView() {
        // Re-reads the push setting so that rebound rows pick up the current enabled state.
        setSwitchesEnableState();
    }

    public void onFragOutOfView() {

    }

    public void updateSwitchListOnLoginStateChanged(boolean isLoggedIn) {
        // Running the sync again re-applies the requiresLogin filter for the new login state.
        setupItems();
    }

    //==============================================================================================
    // init
    //==============================================================================================
    private void init(View view) {

        list_view = (RecyclerView) view.findViewById(R.id.alerts_interests_list);

        pull_to_refresh = (SwipeRefreshLayout) view.findViewById(R.id.alerts_interests_pulltorefresh_container);
        // The container is kept, but swipe refresh is switched off.
        pull_to_refresh.setEnabled(false);

        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder().build();
        // Default configuration, the same one the background task opens, so both see the same
        // data.
        mRealm = Realm.getInstance(realmConfiguration);

        mAdapter = new AdapterInterests(getActivity(), mListItemToggleCallback);
        mLayoutManager = new LinearLayoutManager(getActivity());
        list_view.setLayoutManager(mLayoutManager);
        list_view.setAdapter(mAdapter);

        setupItems();
    }


    //==============================================================================================
    // main calls
    //==============================================================================================
    private void setupItems() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                if (getActivity() == null) {
                    // as soon as the fragment is popped - make sure that the AsyncTask can't outlive the Activity
                    return null;
                }

                // A separate instance is opened because a Realm instance is tied to the thread
                // that created it; it is closed at the end of this method.
                Realm threadRealm = Realm.getInstance(new RealmConfiguration.Builder().build());

                ArrayList<ConfTagItem> mCachedItems = AppConfig.instance().pushNotifications.tags;
                ArrayList<String> mCachedItemsIds = new ArrayList<String>();
                if (mCachedItems != null && mCachedItems.size() > 0) {
                    for (ConfTagItem mCachedItem : mCachedItems) {
                        if (mCachedItem != null) {
                            // Each config item is prepared with mapToRealm before its id is
                            // collected; null entries are skipped.
                            mCachedItem.mapToRealm();
                            mCachedItemsIds.add(mCachedItem.realmGet$id());
                        }
                    }
                }

                // clean up any old cached items and hold on to the still valid ones
                threadRealm.beginTransaction();
                RealmResults<ConfTagItem> oldCachedItems = threadRealm.where(ConfTagItem.class).findAll();
                ArrayList<ConfTagItem> heldCachedItems = new ArrayList<ConfTagItem>();
                if (oldCachedItems.size() != 0) {
                    for (ConfTagItem oCachedItem : oldCachedItems) {
                        if (oCachedItem != null) {
                            // Stored rows whose id is still configured are held untouched so their
                            // saved selection survives; rows with a missing id or an id no longer
                            // configured are deleted.
                            if (UString.stringExists(oCachedItem.realmGet$id()) && mCachedItemsIds.contains(oCachedItem.realmGet$id())) {
                                    heldCachedItems.add(oCachedItem);
                            } else {
                                oCachedItem.deleteFromRealm();
                            }
                        }
                    }
                }

                // this is the only time when it's safe to just add the list straight into the db
                // because we know all cached items have either been deleted or held on to
                if (heldCachedItems.size() == 0 && mCachedItems != null && mCachedItems.size() > 0) {
                    // Example: config ids {a, b, c} with nothing held (an empty table, or every
                    // stored row stale) are copied in one call.
                    threadRealm.copyToRealmOrUpdate(mCachedItems);
                }

                // Otherwise only the configured items not already held are written. Example:
                // config {a, b, c} and stored {a, d}: d was deleted, a is held, and b and c are
                // inserted, so a keeps its stored selection.
                if (mCachedItems != null && mCachedItems.size() > 0  && heldCachedItems.size() > 0) {
                    for (ConfTagItem nCachedItem: mCachedItems) {
                        if (nCachedItem != null) {
                            boolean nCachedItemNotInHeld = true;
                            for (ConfTagItem heldCachedItem: heldCachedItems) {
                                // A config item with a null id matches no held row, so it is
                                // passed to copyToRealmOrUpdate.
                                if (heldCachedItem != null && nCachedItem.realmGet$id() != null && nCachedItem.realmGet$id().equals(heldCachedItem.realmGet$id())) {
                                    nCachedItemNotInHeld = false;
                                    break;
                                }
                            }

                            if (nCachedItemNotInHeld) {
                                threadRealm.copyToRealmOrUpdate(nCachedItem);
                            }
                        }
                    }
                }

                // All deletes and inserts commit together, so readers never see a half-synced
                // table.
                threadRealm.commitTransaction();
                threadRealm.close();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // the fragment has been destroyed in the meantime
                if (mRealm == null) {
                    return;
                }

                RealmResults<ConfTagItem> cachedItems;
                // Logged-out users see only tags whose requiresLogin is false.
                if (HUser.instance().isLoggedIn()) {
                    cachedItems = mRealm.where(ConfTagItem.class).findAll();
                } else {
                    cachedItems = mRealm.where(ConfTagItem.class).equalTo("requiresLogin", false).findAll();
                }
                ArrayList<ConfTagItem> cachedList = new ArrayList<>();
                // Copies the results into a plain ArrayList, then runs realmToMap on each item.
                cachedList.addAll(cachedItems.subList(0, cachedItems.size()));
                for (ConfTagItem listItem : cachedList) {
                    if (listItem != null) {
                        listItem.realmToMap();
                    }
                }

                FAlertsInterests.this.onTagsAvailable(cachedList);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onTagsAvailable(ArrayList<ConfTagItem> items) {
        this.mItems = items;
        mAdapter.notifyDataSetChanged();
        HPush.sendTags(false, false, null);
    }

    private void setSwitchesEnableState() {

        // notifyDataSetChanged rebinds every row, which re-applies the push setting to each
        // switch's enabled state.
        mAllPushesAreSwitchedOn = FAlertsSettings.shouldReceivePushNotifs(getActivity());
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    //==============================================================================================
    // list view adapter
    //==============================================================================================
    private class AdapterInterests extends RecyclerView.Adapter<AdapterInterests.InterestViewHolder> {

        private LayoutInflater mInflater;
        private ToggleViewWithExtrasCallback.OnToggleViewWithExtrasListener<ConfTagItem> mListItemToggleCallback;

        public AdapterInterests(Context c, @Nullable ToggleViewWithExtrasCallback.OnToggleViewWithExtrasListener<ConfTagItem> listItemToggleCallback) {
            mInflater = LayoutInflater.from(c);
            mListItemToggleCallback = listItemToggleCallback;
        }

        @Override
        public int getItemCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public InterestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = mInflater.inflate(R.layout.list_item_interests, parent, false);
            return new InterestViewHolder(view);
        }

        @Override
        public void onBindViewHolder(InterestViewHolder nHolder, final int nPosition) {
            // mItems is non-null here because getItemCount is 0 until it is set.
            final ConfTagItem nItem = mItems.get(nPosition);

            // The persistent key is null, so the row neither reads nor writes its own stored
            // value; selection comes only from the Realm item, and the callback carries this item
            // and position.
            nHolder.toggle.setup(nItem.getLabel(),
                    nItem.realmGet$isSelected(), null,
                    new ToggleViewWithExtrasCallback<ConfTagItem>(mListItemToggleCallback, nItem, nPosition));
            // setup has already applied this state, so the switch does not flip and the newly
            // installed callback is not fired.
            nHolder.toggle.setState(nItem.realmGet$isSelected());
            // Rows are enabled only while pushes are switched on, whenever they are bound; the
            // switch-move flag is cleared once the last row has been bound.
            nHolder.toggle.setToggleEnableState(FAlertsSettings.shouldReceivePushNotifs(getActivity()));

            if (FTabAlerts.isSwitchMove) {
                if ((getItemCount() - 1) == nPosition) {
                    FTabAlerts.isSwitchMove = false;
                }
            }
        }

        public class InterestViewHolder extends RecyclerView.ViewHolder {
            public View content_view;
            public ToggleView toggle;

            public InterestViewHolder(View itemView) {
                super(itemView);

                content_view = itemView;

                // The row layout must contain this ToggleView; onBindViewHolder uses it without a
                // check.
                toggle = (ToggleView) content_view.findViewById(R.id.list_item_interests_switch);
            }
        }
    }

    //==============================================================================================
    // click responders
    //==============================================================================================
    private ToggleViewWithExtrasCallback.OnToggleViewWithExtrasListener<ConfTagItem> mListItemToggleCallback = new ToggleViewWithExtrasCallback.OnToggleViewWithExtrasListener<ConfTagItem>() {
        @Override
        public void onToggleViewWithExtrasListener(ToggleView toggleView, final ConfTagItem item, final int position, final boolean isChecked) {

            // Toggles that arrive after onDestroy are dropped.
            if (mRealm == null || mRealm.isClosed()) {
                return;
            }

            // Only the id crosses into the async transaction, which runs on another thread where
            // the main-thread Realm object cannot be used; the row is looked up again there.
            final String itemId = item.realmGet$id();
            mRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    RealmResults<ConfTagItem> items = realm.where(ConfTagItem.class).equalTo("id", itemId).findAll();
                    // If no row or several rows have this id, the selection is left unchanged and
                    // nothing is sent.
                    if (items.size() == 1) {
                        ConfTagItem nTagItem = items.get(0);
                        nTagItem.setSelected(isChecked);

                        //notify slide system about changes
                        List<ConfTagItem> tagsToCommit = new ArrayList<>();
                        tagsToCommit.add(nTagItem);
                        // Runs inside the transaction, so HPush receives the updated row before
                        // the commit.
                        HPush.sendTags(tagsToCommit);
                    }
                }
            });
        }
    };

}
