/*
 * Tracks named work items, each with progress from 0 to 100, and combines them into an overall
 * percentage. Each set call adds or updates an item and recomputes the average. Once the average
 * reaches 100, set marks the checklist complete and calls the listener's onChecklistCompleted.
 * Later calls return 100 without change until resetChecklist. Items match by name or by
 * UUrl.urlsMatchOnPath, except the preloading key, which matches only itself.
 */
package com.landaria.caching.checklist;

import android.support.annotation.Nullable;
import android.util.Log;

import com.landaria.preloading.FPreloadingWebview;
import com.landaria.utils.UString;
import com.landaria.utils.UUrl;

import java.util.ArrayList;

public class Checklist {
    private final String TAG = UString.makeTag(Checklist.class);

    private ArrayList<ChecklistItem> items = new ArrayList<>();

    /**
     * Latches true on first completion and blocks all further updates until resetChecklist.
     */
    private boolean mChecklistCompleted;
    private IChecklistListener mCallback;

    private class ChecklistItem {
        public String item;
        public TChecklistState state;
        public int progress;

        public ChecklistItem(String item, TChecklistState state, int progress) {
            this.item = item;
            this.state = state;
            this.progress = progress;
        }

        @Override
        public String toString() {
            return "Checklist item: [" + this.progress + "] [" + this.state + "] [" + this.item + "]" + "\n";
        }
    }

    /**
     * Clears the items and the completion latch but keeps the listener.
     */
    public void resetChecklist() {
        items = new ArrayList<>();
        mChecklistCompleted = false;
    }

    public void setListener(IChecklistListener callback) {
        mCallback = callback;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the overall progress rounded up to a whole percent.
     */
    public int set(String item, TChecklistState state, int progress) {
        Log.d(TAG, "Checklist item update :: " + progress + " :: " + state + " :: " + item);

        if (!mChecklistCompleted) {
            // A null item or state skips the update, but completion is still recomputed, so on an
            // empty list such a call completes the checklist at 100.
            if (item != null && state != null) {
                ChecklistItem checklistItem = getChecklistItemFromItemName(item);
                if (checklistItem == null) {
                    checklistItem = new ChecklistItem(item, state, progress);
                    items.add(checklistItem);
                } else {
                    // An existing item only gets its progress updated; the state passed in is
                    // ignored once the item has been added.
                    checklistItem.progress = progress;
                }
            }

            float checklistProgress = getChecklistCompletion();
            // Rounding up means 99.5 counts as done: two items at 100 and 99 give 50 + 49.5 =
            // 99.5, and ceil gives 100.
            if ((int) Math.ceil(checklistProgress) == 100) {
                mChecklistCompleted = true;
                if (mCallback != null)
                    mCallback.onChecklistCompleted();
            }

            Log.d(TAG,
                    "\nChecklist items ===============(start)" +
                    "\nOverall progress = " + checklistProgress + "\n" +
                    items.toString() +
                    "\nChecklist items ===============(end)");
            return (int) Math.ceil(checklistProgress);
        }
        return 100;
    }

    public int set(String item) {
        // Registers an item as processing with zero progress, which lowers the overall percentage;
        // for an item already present this resets its progress to 0.
        return set(item, TChecklistState.PROCESSING, 0);
    }

    public boolean contains(String itemFileName) {
        boolean result = false;

        if (UString.stringExists(itemFileName) && items != null && items.size() != 0) {
            for (ChecklistItem item : items) {
                // Unlike getChecklistItemFromItemName, this lookup applies no exact-only rule to
                // the preloading key.
                if (itemFileName.equals(item.item) || UUrl.urlsMatchOnPath(item.item, itemFileName)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Each item weighs 100 / n percent, scaled by its own progress: three items at 100, 50 and 0
     * give 33.3 + 16.7 + 0 = 50. An empty list counts as 100.
     */
    private float getChecklistCompletion() {
        float percentCache;

        if (items == null || items.size() <= 0) {
            percentCache = 100;
        } else {
            percentCache = 0;
            float percentCount = 100f / items.size();

            for (ChecklistItem item : items) {
                // A null entry counts as fully done.
                percentCache += item != null ? (item.progress * percentCount / 100) : percentCount;
            }
        }

        return percentCache;
    }

    @Nullable
    private ChecklistItem getChecklistItemFromItemName(String item) {
        if (items != null && items.size() > 0 && item != null) {
            for (ChecklistItem checklistItem : items) {
                // When either side is the preloading key, only exact equality is used, so that key
                // never path-matches a URL item.
                if (!checklistItem.item.equals(FPreloadingWebview.PRELOADING_KEY) && !item.equals(FPreloadingWebview.PRELOADING_KEY)) {
                    if (item.equals(checklistItem.item) || UUrl.urlsMatchOnPath(checklistItem.item, item))
                        return checklistItem;
                } else {
                    if (checklistItem.item.equals(item))
                        return checklistItem;
                }
            }
        }
        return null;
    }
}
