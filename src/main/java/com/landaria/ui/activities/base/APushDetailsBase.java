/*
 * Shows one push notification as a screen with title, image, description and date, read from
 * intent extras. onCreate sets the layout, reads the four extras and then binds the views. Fields
 * with no text are left as the layout defines them. The footer back button behaves like the system
 * back key. The login, welcome and configuration-selection modals are all turned off.
 */
package com.landaria.ui.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.ui.customviews.AppFooter;
import com.landaria.ui.fragments.FTabAlerts;
import com.landaria.utils.UString;
import com.squareup.picasso.Picasso;

/**
 * This displays the title, image, description and date of a push notification
 */
public abstract class APushDetailsBase extends ABase {

    /************************************
     * Static
     ***********************************/
    public static final String BUNDLE_TITLE_STR             = "push_details_title";
    /**
     * Intent extra keys; each value is read as a string in getIntentExtras.
     */
    public static final String BUNDLE_IMAGE_URL_STR         = "push_details_image_url";
    public static final String BUNDLE_DESCRIPTION_STR       = "push_details_description";
    public static final String BUNDLE_DATE                  = "push_details_DATE";

    /************************************
     * Data
     ***********************************/
    protected String mTitle;
    protected String mImageUrl;
    protected String mDescription;
    protected String mDate;

    /************************************
     * Views  / Adapters
     ***********************************/
    protected TextView title;
    protected ImageView large_image;
    protected TextView description;
    protected TextView date;
    protected AppFooter  footer;

    /**
     * The footer back button routes to onBackPressed, so it behaves exactly like the system back
     * key.
     */
    private       View.OnClickListener mFooterBackBtnCallback =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            };

    /************************************
     * Constructor/ Life-cycle
     ***********************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up its views, and the extras must be read
        // before populateViews uses them.
        setContentView(R.layout.a_push_details);
        getIntentExtras();
        init();
    }

    /************************************
     * Override Methods
     ***********************************/

    @Override
    protected boolean supportsLoginModal() {
        return false;
    }

    @Override
    protected boolean supportsConfigurationSelectionScreenModal() {
        return false;
    }

    @Override
    protected boolean supportsWelcomeScreenModal() {
        return false;
    }

    /************************************
     * Private
     ***********************************/
    private void init() {
        title = (TextView) findViewById(R.id.a_push_details_title);
        large_image = (ImageView) findViewById(R.id.a_push_details_image);
        description = (TextView) findViewById(R.id.a_push_details_description);
        date = (TextView) findViewById(R.id.a_push_details_date);
        footer = (AppFooter) findViewById(R.id.app_footer);
        populateViews();
        // The footer gets a back button labelled with the alerts tab label.
        footer.hasBackBtn(mFooterBackBtnCallback, FTabAlerts.TAB_ALERTS_ALERTS_LABEL);
    }

    private void getIntentExtras() {
        Intent intent = getIntent();
        mTitle = intent.getStringExtra(BUNDLE_TITLE_STR);
        mImageUrl = intent.getStringExtra(BUNDLE_IMAGE_URL_STR);
        mDescription = intent.getStringExtra(BUNDLE_DESCRIPTION_STR);
        mDate = intent.getStringExtra(BUNDLE_DATE);
    }

    /**
     * Each value is applied only when UString.stringExists accepts it. The image is fetched by
     * Picasso from its URL and placed into large_image.
     */
    private void populateViews() {
        if (UString.stringExists(mTitle)) {
            title.setText(mTitle);
        }
        if (UString.stringExists(mImageUrl)) {
            Picasso.with(this)
                    .load(mImageUrl)
                    .into(large_image);
        }
        if (UString.stringExists(mDescription)) {
            description.setText(mDescription);
        }
        if (UString.stringExists(mDate)) {
            date.setText(mDate);
        }
    }
}
