/*
 * Shows the push notifications kept in the local Realm database as a list, newest first, limited
 * to rows with no user id or the current user's id. Rows are loaded into mItems in pages of up to
 * 49 as the user scrolls down, and any Realm commit reloads the list from the first page. A long
 * tap asks the parent tab to show a clear-all overlay, whose confirmation deletes the stored
 * notifications. Tapping a row opens its URL through the main activity, or opens a details screen.
 * One Realm instance is held in a static field: init closes the previous one before opening, and
 * onDestroy closes it.
 */
package com.landaria.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.landaria.R;
import com.landaria.callbacks.ListItemClickCallback;
import com.landaria.callbacks.ListItemLongTapCallback;
import com.landaria.helpers.HPush;
import com.landaria.loginregister.HUser;
import com.landaria.ui.activities.APushDetails;
import com.landaria.ui.activities.base.APushDetailsBase;
import com.landaria.ui.fragments.bases.FAlertsBase;
import com.landaria.ui.fragments.interfaces.IAlertsTabChildrenCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;
import com.landaria.ws.entities.notifications.ENotificationItem;
import com.landaria.ws.entities.notifications.RNotifications;
import com.squareup.picasso.Picasso;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FAlertsPushes extends FAlertsBase
{

	private static final String TAG = UString.makeTag(FAlertsPushes.class);

	/**
	 * Realm field names used in the query and sort in callPushList; they must match the property
	 * names of ENotificationItem.
	 */
	private static final String TIME_STAMP_RECEIVED_FIELD = "timeStampReceived";
	private static final String USER_ID_FIELD             = "userId";
	/**
	 * Shared by every instance of this fragment because it is static. init and onDestroy close it,
	 * and callPushList and removeClearedItemsFromDb read it while it is open.
	 */
	public static Realm     mRealm;

	private View                overlay;
	private RecyclerView        list_view;
	/**
	 * Scroll metrics refreshed by the scroll listener on each downward scroll; they are read only
	 * right after being set.
	 */
	private int                 mVisibleItemCount;
	private int                 mTotalItemCount;
	private int                 mPastVisibleItems;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Backing list that the adapter reads directly. It is null until the first load, and each page
	 * is appended to it.
	 */
	private ArrayList<ENotificationItem> mItems;
	private AdapterPushes       mAdapter;
	private HPush               mPushHelper;
	private SwipeRefreshLayout  pull_to_refresh;

	private IAlertsTabChildrenCommunicator mParentCommunicator;

	/**
	 * Page size: callPushList sets end = start + limit - 1, so one load adds at most 49 rows.
	 */
	private final int MAX_LIMIT_PUSH_LIST = 49;

	/**
	 * View types chosen per row by whether the item has a large icon.
	 */
	private final int TYPE_SIMPLE = 0;
	private final int TYPE_RICH   = 1;

	/**
	 * Gate that stops repeated page loads while one is in progress. The scroll listener closes it
	 * and callPushList reopens it.
	 */
	private boolean mRunScrollListenerForListEnding = true;
	/**
	 * Starts true and is checked both before loading a page and before reopening the gate.
	 */
	private boolean mMorePagesExist                 = true;

	/**
	 * A null item is ignored. The listener always reports false.
	 */
	private ListItemClickCallback.OnListItemClickListener<ENotificationItem> mListItemClickCallback       = new ListItemClickCallback.OnListItemClickListener<ENotificationItem>() {
		@Override
		public boolean onListItemClicked(View view, ENotificationItem item, int position)
		{
			if (item != null)
			{
			   if (item.hasUrl())
            {
               openWebViewForPushUrl(item);
            }
            else
            {
               openPushDetails(item);
            }
			}
			return false;
		}
	};
	/**
	 * The overlay appears only when a parent communicator exists. The parent receives
	 * mClearAllItemsClickCallback, so its clear-all control opens the confirmation dialog below.
	 */
	private ListItemLongTapCallback.OnListItemLongTapListener<ENotificationItem> mListItemLongTapCallback   = new ListItemLongTapCallback.OnListItemLongTapListener<ENotificationItem>() {
		@Override
		public boolean onListItemLongTapped(View view, ENotificationItem item, int position)
		{
			if (mParentCommunicator != null)
			{
				mParentCommunicator.showClearAllOverlay(mClearAllItemsClickCallback);
				overlay.setVisibility(View.VISIBLE);
			}
			return false;
		}
	};
	private android.view.View.OnClickListener                                    mClearAllItemsClickCallback = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Only the positive button has a callback, so the negative button just dismisses the
			// dialog and keeps the data.
			new MaterialDialog.Builder(getActivity()).title(R.string.alerts_pushes_clear_all_dialog_title).content(R.string.alerts_pushes_clear_all_dialog_content).positiveText(R.string.alerts_pushes_clear_all_dialog_positive).negativeText(R.string.alerts_pushes_clear_all_dialog_negative).onPositive(new MaterialDialog.SingleButtonCallback() {

				@Override
				public void onClick(MaterialDialog dialog, DialogAction which)
				{
					clearAllPushes();
					// After the delete, the overlay is hidden the same way as tapping it.
					mOverlayClick.onClick(overlay);
				}
			}).show();
		}
	};
	/**
	 * Both hiding steps are skipped when no parent communicator was given, as with the no-argument
	 * constructor.
	 */
	private android.view.View.OnClickListener                                    mOverlayClick               = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			if (mParentCommunicator != null)
			{
				mParentCommunicator.hideClearAllOverlay();
				overlay.setVisibility(View.GONE);
			}
		}
	};

	private RecyclerView.OnScrollListener mRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerview, int dx, int dy)
		{
			// Upward scrolls and scrolls with dy of 0 never trigger loading.
			if (dy > 0) //check for scroll down
			{
				if (mRunScrollListenerForListEnding)
				{
					mVisibleItemCount = mLayoutManager.getChildCount();
					mTotalItemCount = mLayoutManager.getItemCount();
					mPastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

					// Example: 10 rows attached, first visible index 40, 49 loaded gives 50 >= 49,
					// so the end has been reached and the next page is requested.
					if ((mVisibleItemCount + mPastVisibleItems) >= mTotalItemCount)
					{
						mRunScrollListenerForListEnding = false;

						Log.v("...", "Last Item Wow !");
						//Do pagination.. i.e. fetch new data
						if (mMorePagesExist)
						{
							if (mItems == null)
							{
								mItems = new ArrayList<>();
							}

							if (mAdapter != null)
							{
								mAdapter.notifyDataSetChanged();
							}

							// The loaded count serves as the start offset, so the next page begins
							// right after the last row already shown.
							callPushList(MAX_LIMIT_PUSH_LIST, mTotalItemCount);
						}
					}
				}
			}
		}
	};

	/**
	 * Used when the system recreates the fragment. mParentCommunicator stays null then, so the
	 * long-tap overlay does not appear.
	 */
	public FAlertsPushes()
	{
	}

	/**
	 * Lint flags non-default fragment constructors; this one only stores the parent used for the
	 * clear-all overlay.
	 */
	@SuppressLint("ValidFragment")
	public FAlertsPushes(IAlertsTabChildrenCommunicator parentCommunicator)
	{
		mParentCommunicator = parentCommunicator;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_alerts_pushes, container, false);
		init(view);
		return view;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		mAdapter = null;

		// Listeners are removed before closing so that no refresh runs against a closed Realm.
		if (mRealm != null)
		{
			mRealm.removeAllChangeListeners();
			mRealm.close();
			mRealm = null;

		}
	}

	/**
	 * Back is consumed to hide a visible overlay instead of leaving the screen.
	 */
	@Override
	public boolean onBackPress()
	{
		if (overlay != null && overlay.getVisibility() == View.VISIBLE)
		{
			mOverlayClick.onClick(overlay);
			return true;
		}

		return super.onBackPress();
	}

	/**
	 * The order matters here. The Realm must be open before the first callPushList, and the
	 * adapter must exist before the list is filled.
	 */
	private void init(View view)
	{
		list_view = (RecyclerView) view.findViewById(R.id.alerts_pushes_list);
		overlay = view.findViewById(R.id.alerts_pushes_overlay);
		pull_to_refresh = (SwipeRefreshLayout) view.findViewById(R.id.alerts_push_pulltorefresh_container);

		overlay.setOnClickListener(mOverlayClick);
		// Pull-to-refresh is turned off; reloading comes from Realm change notifications instead.
		pull_to_refresh.setEnabled(false);

		// use the default value
		RealmConfiguration realmConfig = new RealmConfiguration.Builder().build();
		// A view made again for the same fragment releases the instance its first view opened.
		if (mRealm != null)
		{
			mRealm.removeAllChangeListeners();
			mRealm.close();
		}
		try
		{
			mRealm = Realm.getInstance(realmConfig);
		}
		catch (RealmMigrationNeededException e)
		{
			// A schema mismatch is handled by deleting the whole Realm file and opening an empty
			// one, which drops every stored notification.
			try
			{
				Realm.deleteRealm(realmConfig);
				//Realm file has been deleted.
				mRealm = Realm.getInstance(realmConfig);
			}
			catch (Exception ex)
			{
				Log.e(TAG, "Realm Exception: " + e.getMessage());
			}
		}

		// Any commit on this Realm, including the delete in removeClearedItemsFromDb, reloads the
		// list from the first page.
		mRealm.addChangeListener(new RealmChangeListener<Realm>() {
			@Override
			public void onChange(Realm element)
			{
				refreshPushList();
			}
		});

		mAdapter = new AdapterPushes(getActivity(), mListItemClickCallback, mListItemLongTapCallback);
		mLayoutManager = new LinearLayoutManager(getActivity());

		list_view.setLayoutManager(mLayoutManager);

		list_view.addItemDecoration(new DividerItemDecoration(getActivity(), R.drawable.horizontal_divider_list_view));
		list_view.setAdapter(mAdapter);

		list_view.addOnScrollListener(mRecyclerViewScrollListener);
		// A new view of a kept fragment starts its list again from the first page.
		mItems = null;
		callPushList(MAX_LIMIT_PUSH_LIST, 0);
	}

	private void clearAllPushes()
	{
		// With an empty or null list nothing is deleted, even if the database still has rows.
		ENotificationItem firstItem = (mItems != null && mItems.size() > 0) ? mItems.get(0) : null;
		if (firstItem != null)
		{
			// Emptying mItems makes the adapter report zero items before the rows are deleted.
			mItems.clear();
			if (mAdapter != null)
			{
				mAdapter.notifyDataSetChanged();
			}

			removeClearedItemsFromDb();
		}
	}

	/**
	 * The flags reuse a details screen already on top instead of stacking another one. The stored
	 * timestamp is in seconds and is multiplied by 1000 for Date, for example 1,000,000 becomes
	 * 1,000,000,000 ms. The default time zone is used.
	 */
	private void openPushDetails(ENotificationItem item)
	{
	   if (item != null)
      {
         Intent intent = new Intent(getActivity(), APushDetails.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

         intent.putExtra(APushDetailsBase.BUNDLE_TITLE_STR, item.getTitle());
         intent.putExtra(APushDetailsBase.BUNDLE_IMAGE_URL_STR, item.getLargeIcon());
         intent.putExtra(APushDetailsBase.BUNDLE_DESCRIPTION_STR, item.getDescription());
         intent.putExtra(APushDetailsBase.BUNDLE_DATE, new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(item.getTimeStampReceived() * 1000L)));

         startActivity(intent);
      }
	}

	/**
	 * Precondition: the host activity implements IMainCommunicator, or the cast throws.
	 */
	private void openWebViewForPushUrl(ENotificationItem item)
   {
      if (item != null)
      {
         // Handed to the main screen as the alerts tab hands it on, also when the system
         // recreated this page without its parent.
         ((IMainCommunicator) getActivity()).openUrlFromPush(item.getUrl());
      }
   }



	/**
	 * Rebinds the rows already in mItems without querying Realm again.
	 */
	public void updateListOnLoginStatechanged(boolean isLoggedIn)
	{
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing before the first load has created mItems. Otherwise it empties the list and
	 * loads the first page again.
	 */
	public void refreshPushList()
	{
		if (mRealm != null && mItems != null)
		{
			mItems.clear();
			callPushList(MAX_LIMIT_PUSH_LIST, 0);
		}
	}

	/**
	 * Hides the overlay exactly as tapping it would.
	 */
	public void cancelClearAll()
	{
		mOverlayClick.onClick(overlay);
	}

	/**
	 * Queries all matching rows, takes the slice [totalItemCount, totalItemCount + limit - 1],
	 * appends it to mItems and redraws. Example: with 120 results, an offset of 98 and a limit of
	 * 49, end is 146 and is clamped to 119, so 22 rows are added.
	 */
	private void callPushList(int limit, int totalItemCount)
	{
		RealmResults<ENotificationItem> realmResults = null;
		RNotifications                  response     = new RNotifications();

		try
		{
			// This keeps rows without a user id, which are shown to everyone, and rows belonging
			// to the current user, newest first.
			realmResults = mRealm.where(ENotificationItem.class).isNull(USER_ID_FIELD).or().equalTo(USER_ID_FIELD, HUser.instance().getMlPluginUserId()).findAllSorted(TIME_STAMP_RECEIVED_FIELD, Sort.DESCENDING);
		}
		catch (RealmException e)
		{
			Log.e(TAG, "Realm Exception: " + e.getMessage());
		}

		RealmList<ENotificationItem> items = new RealmList<>();
		int                          start = totalItemCount;

		// An offset at or past the end, such as 120 of 120, marks the page as empty. No rows are
		// added, but the gate still reopens.
		if (totalItemCount >= realmResults.size())
		{
			start = -1;
		}

		int end = -1;
		if (start != -1)
		{
			end = start + limit - 1;
			if (end >= realmResults.size())
			{
				end = realmResults.size() - 1;
			}
		}

		if (start != -1 && end != -1)
		{
			for (int i = start; i <= end; i++)
			{
				items.add(realmResults.get(i));
			}
		}
		response.setNotifications(items);

		if (mItems == null)
		{
			mItems = new ArrayList<>();
		}

		mItems.addAll(items);

		// Reopening the gate lets the next downward scroll at the end request another page.
		if (mMorePagesExist)
		{
			mRunScrollListenerForListEnding = true;
		}

		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reads the enclosing fragment's mItems directly, so the list must change before
	 * notifyDataSetChanged is called.
	 */
	private class AdapterPushes extends RecyclerView.Adapter<AdapterPushes.PushViewHolder>
	{
		private ListItemClickCallback.OnListItemClickListener<ENotificationItem>    mListItemClickCallback;
		private ListItemLongTapCallback.OnListItemLongTapListener<ENotificationItem> mListItemLongTapCallback;

		private LayoutInflater mInflater;

		public AdapterPushes(Context context, ListItemClickCallback.OnListItemClickListener<ENotificationItem> listItemClickCallback, ListItemLongTapCallback.OnListItemLongTapListener<ENotificationItem> listItemLongTapCallback)
		{
			mInflater = LayoutInflater.from(context);
			mListItemClickCallback = listItemClickCallback;
			mListItemLongTapCallback = listItemLongTapCallback;
		}

		@Override
		public int getItemCount()
		{
			return mItems != null ? mItems.size() : 0;
		}

		@Override
		public int getItemViewType(int position)
		{
			// A row is rich only when its large icon string exists, so rich rows always have an
			// image URL.
			return UString.stringExists(mItems.get(position).getLargeIcon()) ? TYPE_RICH : TYPE_SIMPLE;
		}

		@Override public PushViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			if (viewType == TYPE_RICH)
			{
				View view = mInflater.inflate(R.layout.list_item_rich_push, parent, false);
				return new PushViewHolderRich(view);
			}
			else
			{
				View view = mInflater.inflate(R.layout.list_item_simple_push, parent, false);
				return new PushViewHolder(view);
			}
		}

		@Override public void onBindViewHolder(PushViewHolder holder, int position)
		{
		   ENotificationItem item = mItems.get(position);

			if (UString.stringExists(item.getTitle()))
			{
				holder.title.setText(item.getTitle());
				holder.title.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.title.setVisibility(View.GONE);
			}
			if (item.hasUrl())
			{
				holder.host.setText(UUrl.getDomain(item.getUrl()));
				holder.host.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.host.setVisibility(View.GONE);
			}

			SimpleDateFormat dateFor = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			// Converts the stored seconds to milliseconds for Date.
			long diff = (item.getTimeStampReceived())*1000L;

			Date date = new Date(diff);
			String text = dateFor.format(date);

			holder.date.setText(text);

			if (UString.stringExists(item.getDescription()))
			{
				holder.description.setText(item.getDescription());
				holder.description.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.description.setVisibility(View.GONE);
			}

			if (holder instanceof PushViewHolderRich)
			{
			   Activity activity = getActivity();
			   if (activity != null)
            {
               // Cancels any pending load for this recycled ImageView, so an older item's image
               // cannot land in the new row.
               Picasso.with(activity).cancelRequest(((PushViewHolderRich) holder).large_image);
               if (UString.stringExists(item.getLargeIcon()))
               {
                  Picasso.with(activity).load(item.getLargeIcon()).into(((PushViewHolderRich) holder).large_image);
               }
               else
               {
                  ((PushViewHolderRich) holder).large_image.setImageResource(0);
               }
            }
			}

			// Rows with a URL open it, the others open the push details.
			if (mListItemClickCallback != null)
			{
               // The listeners are created again on each bind so that they carry this row's
               // current item and position.
               holder.content_view.setOnClickListener(new ListItemClickCallback<>(mListItemClickCallback, item, position));
			}
			if (mListItemLongTapCallback != null)
			{
				holder.content_view.setOnLongClickListener(new ListItemLongTapCallback<>(mListItemLongTapCallback, item, position));
			}
		}

		/**
		 * Views shared by both row layouts. Each field is looked up once when the holder is made.
		 */
		public class PushViewHolder extends RecyclerView.ViewHolder
		{
			public  View     content_view;
			public  TextView title;
			public  TextView host;
			public  TextView description;
			public  TextView date;

			public PushViewHolder(View itemView)
			{
				super(itemView);

				content_view = itemView;

				title = (TextView) itemView.findViewById(R.id.list_item_push_title);
				host = (TextView) itemView.findViewById(R.id.list_item_push_host);
				description = (TextView) itemView.findViewById(R.id.list_item_push_description);
				date = (TextView) itemView.findViewById(R.id.list_item_push_date);
			}
		}

		/**
		 * Adds the image view found only in the rich layout.
		 */
		public class PushViewHolderRich extends PushViewHolder
		{
			public  ImageView  large_image;

			public PushViewHolderRich(View itemView)
			{
				super(itemView);

				large_image = (ImageView) itemView.findViewById(R.id.list_item_push_image);
			}
		}
	}

	/**
	 * Draws a divider below each attached child, spanning the list's width minus its left and
	 * right padding.
	 */
	public class DividerItemDecoration extends RecyclerView.ItemDecoration
	{

		/**
		 * The theme attribute read by the one-argument constructor to get the default divider.
		 */
		private final int[] ATTRS = new int[] { android.R.attr.listDivider };

		private Drawable mDivider;

		/**
		 * Default divider will be used
		 */
		public DividerItemDecoration(Context context) {
			final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
			mDivider = styledAttributes.getDrawable(0);
			styledAttributes.recycle();
		}

		/**
		 * Custom divider will be used
		 */
		public DividerItemDecoration(Context context, int resId) {
			mDivider = ContextCompat.getDrawable(context, resId);
		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);

				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

				// Example: a child bottom of 200, a bottom margin of 4 and a divider height of 2
				// give bounds from 204 to 206.
				int top = child.getBottom() + params.bottomMargin;
				int bottom = top + mDivider.getIntrinsicHeight();

				mDivider.setBounds(left, top, right, bottom);
				mDivider.draw(c);
			}
		}
	}

	/**
	 * Deletes every ENotificationItem row, with no user filter, in one transaction. The commit
	 * fires the change listener, which reloads the now empty list.
	 */
	public synchronized void removeClearedItemsFromDb()
	{
		mRealm.beginTransaction();
		RealmResults<ENotificationItem> allOldItems = mRealm.where(ENotificationItem.class).findAll();
		allOldItems.deleteAllFromRealm();
		mRealm.commitTransaction();
	}
}
