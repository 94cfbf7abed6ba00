/*
 * States of a checklist: still processing, or done with success or failure.
 */
package com.landaria.caching.checklist;

public enum TChecklistState {
    PROCESSING,
    DONE_SUCCESS,
    DONE_FAIL
}
