/*
 * Callback through which a listener learns that a checklist has completed.
 */
package com.landaria.caching.checklist;

public interface IChecklistListener {
    void onChecklistCompleted();
}
