/*
 * Stand-in for cwac-pager (com.commonsware.cwac.pager), not served: what a page of the pager is.
 */
package com.commonsware.cwac.pager;

public interface PageDescriptor {
    String getFragmentTag();

    String getTitle();
}
