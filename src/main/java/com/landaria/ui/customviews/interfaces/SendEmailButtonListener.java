/*
 * Callback fired when the send e-mail button is clicked.
 */
package com.landaria.ui.customviews.interfaces;

public interface SendEmailButtonListener {
    void onSendEmailButtonClicked();
}
