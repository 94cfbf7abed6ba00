/*
 * Callback reporting whether a share of the given kind succeeded or failed.
 */
package com.landaria.share;

public interface IShare {
    void shareSuccess(TShare type);

    void shareFailed(TShare type);
}
