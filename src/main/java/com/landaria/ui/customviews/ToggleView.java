/*
 * Shows a labeled switch whose checked state can be mirrored into a persisted boolean under a
 * given key. After inflation, init finds the label and switch, tints the switch from styling
 * config and hooks the change listener. setup then sets the label, the initial state and the key,
 * and installs the callback only afterwards, so the initial check it makes is not reported. While
 * a callback is installed, each change is reported to it and, when a key is set, written to
 * storage.
 */
package com.landaria.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.entities.AppConfig;
import com.landaria.config.entities.ConfStyling;
import com.landaria.utils.UString;
import com.landaria.ws.utils.UPersistent;

public class ToggleView extends RelativeLayout {

    private static final String TAG = UString.makeTag(ToggleView.class);

    private IToggleViewListener mCallback;
    private String mPersistentKey;
    /**
     * Returned by isChecked when there is no switch view; set only in setup's first branch.
     */
    private boolean mDefaultValue;

    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Without a callback the change is neither reported nor persisted here; setState
            // persists on its own.
            if (mCallback != null) {
                mCallback.onToggleStateChanged(ToggleView.this, isChecked);
                if (UString.stringExists(mPersistentKey)) {
                    UPersistent.setBoolean(getContext(), isChecked, mPersistentKey);
                }
            }
        }
    };

    private SwitchCompat toggle;
    private TextView label;

    public ToggleView(Context context) {
        super(context);
    }

    public ToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    public void setup(String labelText, boolean initialValue, String persistentKey, IToggleViewListener callback) {

        mPersistentKey = persistentKey;
        // The callback hears only the changes made after setup.
        mCallback = null;

        if (label != null && labelText != null) {
            label.setText(labelText);
        }

        // With no key the given initialValue is used; with a key the stored value wins, and
        // initialValue is only the fallback when nothing is stored.
        boolean newValue;
        if (mPersistentKey == null) {
            newValue = initialValue;
        } else {
            newValue = UPersistent.getBoolean(getContext(), mPersistentKey, initialValue);
        }

        // The initial value passed to setup() is the default for the toggle; it is persisted under mPersistentKey.
        if (newValue == initialValue && UString.stringExists(mPersistentKey)) {
            mDefaultValue = initialValue;
            setState(initialValue);
            UPersistent.setBoolean(getContext(), initialValue, mPersistentKey);
        } else {
            // setState also writes newValue back under the key, so the stored and shown values
            // agree.
            setState(newValue);
        }
        mCallback = callback;
    }

    public ToggleView setState(boolean newState) {
        // setChecked notifies the change listener only when the state actually flips, and only
        // then is the callback reached.
        if (toggle != null) {
            toggle.setChecked(newState);
        }
        if (UString.stringExists(mPersistentKey)) {
            UPersistent.setBoolean(getContext(), newState, mPersistentKey);
        }
        return this;
    }

    public boolean isChecked() {
        // Before inflation there is no switch, so the default saved by setup is returned.
        return toggle == null ? mDefaultValue : toggle.isChecked();
    }

    public void setLabelColor(int color) {
        if (label != null) {
            label.setTextColor(color);
        }
    }

    public void setToggleEnableState(boolean isEnabled) {
        if (toggle != null) {
            toggle.setEnabled(isEnabled);
        }
    }

	/*
           ============== interface to get callbacks =============
	 */
    public static interface IToggleViewListener {
        public void onToggleStateChanged(ToggleView view, boolean isChecked);
    }

    /**
     * Convenience class - saves the object ( which represents a model ) and the object position
     * @param <T> the object type which holds the model
     */
    public static class ToggleViewWithExtrasCallback<T> implements IToggleViewListener {

        private int mPosition;
        private T mItem;
        private OnToggleViewWithExtrasListener<T> mListener;

        public interface OnToggleViewWithExtrasListener<T>{
            public void onToggleViewWithExtrasListener(ToggleView toggleView, T item, int position, boolean isChecked);
        }

        /**
         * Binds one listener to a fixed item and position, so a shared listener can tell which row
         * changed; the position is fixed at construction and is not updated afterwards.
         */
        public ToggleViewWithExtrasCallback(OnToggleViewWithExtrasListener<T> mListener, T item, int position){
            this.mListener = mListener;
            this.mItem = item;
            this.mPosition = position;
        }

        @Override
        public void onToggleStateChanged(ToggleView view, boolean isChecked) {
            // A null listener makes this callback do nothing.
            if(mListener != null){
                mListener.onToggleViewWithExtrasListener(view, mItem, mPosition, isChecked);
            }
        }
    }

    private void init() {

        label = (TextView) findViewById(R.id.toggle_view_label);
        toggle = (SwitchCompat) findViewById(R.id.toggle_view_switch);

        // The layout must contain the switch, since toggle is dereferenced below without a check.
        setSwitchTrackColorStateList();
        setSwitchThumbColorStateList();
        toggle.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private void setSwitchTrackColorStateList() {
        ConfStyling cStyling = AppConfig.instance().styling;

        if (!UString.stringsExist(cStyling.toggleSwitchBckgndColorOn, cStyling.toggleSwitchBckgndColorOff) && toggle != null) {
            return;
        }

        // Android picks the first matching state set, so order matters: disabled uses the off
        // color, checked uses the on color, and the empty set catches every other case as off.
        int[][] states = new int[3][];
        int[] colors = new int[3];
        try {
            states[0] = new int[]{-android.R.attr.state_enabled};
            colors[0] = Color.parseColor(cStyling.toggleSwitchBckgndColorOff);
            states[1] = new int[]{android.R.attr.state_checked};
            colors[1] = Color.parseColor(cStyling.toggleSwitchBckgndColorOn);
            states[2] = new int[]{};
            colors[2] = Color.parseColor(cStyling.toggleSwitchBckgndColorOff);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage());
            return;
        }
        toggle.setTrackTintList(new ColorStateList(states, colors));

    }

    private void setSwitchThumbColorStateList() {
        ConfStyling cStyling = AppConfig.instance().styling;

        if (!UString.stringsExist(cStyling.toggleSwitchThumbColorOn, cStyling.toggleSwitchThumbColorOff) && toggle != null) {
            return;
        }

        int[][] thumbStates = new int[3][];
        int[] thumbColors = new int[3];
        try {
            thumbStates[0] = new int[]{-android.R.attr.state_enabled};
            // Keeps the off color's RGB and forces alpha to 0x40, about 25% opaque: 0xFF336699
            // becomes 0x40336699, so a disabled thumb looks faded.
            thumbColors[0] = (Color.parseColor(cStyling.toggleSwitchThumbColorOff)) & 0x00FFFFFF | 0x40000000;
            thumbStates[1] = new int[]{android.R.attr.state_checked};
            thumbColors[1] = Color.parseColor(cStyling.toggleSwitchThumbColorOn);
            // Unlike the track, the last entry requires state_enabled rather than matching
            // everything; the disabled case is already caught by the first entry.
            thumbStates[2] = new int[]{android.R.attr.state_enabled};
            thumbColors[2] = Color.parseColor(cStyling.toggleSwitchThumbColorOff);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            Log.e(TAG, e.getMessage());
            return;
        }
        toggle.setThumbTintList(new ColorStateList(thumbStates, thumbColors));
    }
}
