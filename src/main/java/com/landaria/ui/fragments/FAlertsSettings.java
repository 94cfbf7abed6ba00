package com.landaria.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landaria.R;
import com.landaria.config.managers.MConfigSingleton;
import com.landaria.helpers.HPush;
import com.landaria.ui.customviews.ToggleView;
import com.landaria.ui.fragments.bases.FAlertsBase;
import com.landaria.ui.fragments.interfaces.IAlertsTabChildrenCommunicator;
import com.landaria.ui.fragments.interfaces.IMainCommunicator;
import com.landaria.utils.UString;
import com.landaria.utils.UViews;
import com.landaria.ws.utils.UPersistent;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class FAlertsSettings extends FAlertsBase {
    private final static String TAG = UString.makeTag(FAlertsSettings.class);

    private IAlertsTabChildrenCommunicator mParentCommunicator;

    private static final boolean DEFAULT_RECEIVE_PUSH = true;
    private static final boolean DEFAULT_DND = false;
    private static final int DEFAULT_FROM_HOUR_INT = 23;
    private static final int DEFAULT_FROM_MIN_INT = 0;
    private static final int DEFAULT_TO_HOUR_INT = 7;
    private static final int DEFAULT_TO_MIN_INT = 0;


    private static final String SHARED_PREF_RECEIVE_PUSH_BOOL = "receive_push_bool";
    private static final String SHARED_PREF_DND_BOOL = "dnd_bool";
    private static final String SHARED_PREF_DND_FROM_HOUR_INT = "dnd_from_hour_int";
    private static final String SHARED_PREF_DND_FROM_MIN_INT = "dnd_from_min_int";
    private static final String SHARED_PREF_DND_TO_HOUR_INT = "dnd_to_hour_int";
    private static final String SHARED_PREF_DND_TO_MIN_INT = "dnd_to_min_int";


    private ToggleView receive_push;
    private ToggleView dnd;
    private View from_container;
    private View to_container;
    private TextView from_value;
    private TextView to_value;
    private View about;

    // Default C'tor needed for Android Fragments
    public FAlertsSettings() {}

    @SuppressLint("ValidFragment")
    public FAlertsSettings(IAlertsTabChildrenCommunicator parentCommunicator) {
        mParentCommunicator = parentCommunicator;
    }

    /**
     * A static api to check if the user wants to receive push notifications or not.
     * NOTE - it is up to the client to work the proper way to ask the push sdk to
     *        silence notifications.
     * STORAGE - will NOT use getActivity() since it will make life easier querying
     *           the info in some scenarios.
     */
    public static boolean shouldReceivePushNotifs(Context context)
    {
        return UPersistent.getBoolean(context, FAlertsSettings.SHARED_PREF_RECEIVE_PUSH_BOOL, DEFAULT_RECEIVE_PUSH);
    }

    /**
     * A static API to check if the device is currently in DND (Do Not Disturb) mode.
     * STORAGE - will NOT use getActivity() since it will make life easier querying
     *           the info in some scenarios.
     */
    public static boolean isInDNDMode(Context context) {
        // Every value falls back to its default when nothing is stored, so with DND on and no
        // saved times the window is 23:00 to 07:00.
        boolean dndEnabled = UPersistent.getBoolean(context,
                FAlertsSettings.SHARED_PREF_DND_BOOL, FAlertsSettings.DEFAULT_DND);
        if (dndEnabled) {
            Pair<Integer, Integer> from = new Pair<>(
                    UPersistent.getInt(context,
                            FAlertsSettings.SHARED_PREF_DND_FROM_HOUR_INT, FAlertsSettings.DEFAULT_FROM_HOUR_INT),
                    UPersistent.getInt(context,
                            FAlertsSettings.SHARED_PREF_DND_FROM_MIN_INT, FAlertsSettings.DEFAULT_FROM_MIN_INT)
            );
            Pair<Integer, Integer> to = new Pair<>(
                    UPersistent.getInt(context,
                            FAlertsSettings.SHARED_PREF_DND_TO_HOUR_INT, FAlertsSettings.DEFAULT_TO_HOUR_INT),
                    UPersistent.getInt(context,
                            FAlertsSettings.SHARED_PREF_DND_TO_MIN_INT, FAlertsSettings.DEFAULT_TO_MIN_INT)
            );
            Pair<Integer, Integer> now;
            Calendar c = Calendar.getInstance();
            // Uses the device's local time zone and the 24-hour clock, so the hours match the
            // stored 0-23 values.
            now = new Pair<>(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            return isTimeInInterval(now, from, to);
        } else return false;
    }

    /**
     * private helper for the above.
     * @param time - Pair contains then Integer values of HOUR:MIN --> 14:30.
     * @param from - Same as above.
     * @param to   - Same as above.
     */
    private static boolean isTimeInInterval(Pair<Integer, Integer> time,
                                            Pair<Integer, Integer> from,
                                            Pair<Integer, Integer> to) {
        // Same hour: time must be in that hour, between the minutes, so 22:10 to 22:40 holds
        // 22:25.
        if(from.first == to.first && from.first.equals(time.first) &&
                from.second <= time.second &&
                time.second <= to.second)
            return true;
        else if(from.first < to.first && (
                ((from.first == time.first) && (from.second <= time.second))||
                        ((to.first == time.first) && (to.second >= time.second))||
                        ((from.first < time.first)&&(to.first > time.first))
        )) {
            return true;
        }
        else if(from.first > to.first) {
            // interval wraps around midnight: split it into from..24:00 and 00:00..to
            Pair<Integer,Integer> dayStartHour0Min0 = new Pair<>(0,0);
            // Hour 24 lets the first half run to the end of the day. Example: 23:00 to 07:00
            // becomes 23:00 to 24:00 plus 00:00 to 07:00, so 02:30 is inside.
            Pair<Integer,Integer> dayEndHour24Min0 = new Pair<>(24,0);
            return isTimeInInterval(time, from, dayEndHour24Min0) ||
                    isTimeInInterval(time, dayStartHour0Min0, to);
        }
        // Reached when the hours are equal but time falls outside the minute range, or when a
        // forward interval does not contain time.
        return false;
    }

    private static String getDoubleDigits(final int time) {
        // Only 0 to 9 get the leading zero. Negative numbers and numbers of two or more digits are
        // left as they are, so 5 gives "05" and 12 gives "12".
        return (((0 <= time) && (time < 10)) ? "0" : "") + time;
    }

    // - V I E W   C Y C L E
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_alerts_settings, container, false);
        init(view);
        return view;
    }



    // - I N I T   S T U F F
    private void init(View v) {
        receive_push = (ToggleView) v.findViewById(R.id.alerts_settings_receive_push_toggle);
        dnd          = (ToggleView) v.findViewById(R.id.alerts_settings_dnd_toggle);

        from_container     = v.findViewById(R.id.alerts_settings_from_container);
        to_container       = v.findViewById(R.id.alerts_settings_to_container);
        from_value         = (TextView) v.findViewById(R.id.alerts_settings_from_value);
        to_value           = (TextView) v.findViewById(R.id.alerts_settings_to_value);
        about              = v.findViewById(R.id.about);


        // hide dnd
        dnd.setVisibility(View.GONE);

        receive_push.setup(FTabAlerts.TAB_ALERTS_GENERAL_SWITCH_LABEL, DEFAULT_RECEIVE_PUSH, SHARED_PREF_RECEIVE_PUSH_BOOL, mToggleStateChangeListener);
        dnd.setup(getString(R.string.alerts_settings_dnd), DEFAULT_DND, SHARED_PREF_DND_BOOL, mToggleStateChangeListener);

        // Applies the stored DND state so the from/to rows show or hide to match it before the
        // user touches anything.
        onDNDStateChanged(UPersistent.getBoolean(super.getActivity(),
                SHARED_PREF_DND_BOOL,
                DEFAULT_DND));

        from_container.setOnClickListener(mFromAndToClickListener);
        to_container.setOnClickListener(mFromAndToClickListener);

        // Showing the time also writes it back through setTimeToView, so the defaults are stored
        // the first time the screen opens.
        setTimeToView(from_value,
                UPersistent.getInt(super.getActivity(),
                        SHARED_PREF_DND_FROM_HOUR_INT,
                        DEFAULT_FROM_HOUR_INT),
                UPersistent.getInt(super.getActivity(),
                        SHARED_PREF_DND_FROM_MIN_INT,
                        DEFAULT_FROM_MIN_INT));

        setTimeToView(to_value,
                UPersistent.getInt(super.getActivity(),
                        SHARED_PREF_DND_TO_HOUR_INT,
                        DEFAULT_TO_HOUR_INT),
                UPersistent.getInt(super.getActivity(),
                        SHARED_PREF_DND_TO_MIN_INT,
                        DEFAULT_TO_MIN_INT));
        if(MConfigSingleton.isPoweredByMobiloudFromPersist(getActivity())) {
            about.findViewById(R.id.about_link).setOnClickListener(aboutClickListener);
        } else {
            about.setVisibility(View.GONE);
        }
        // save is false here, so building the view never re-registers or clears push; that happens
        // only from a toggle change.
        onReceivePushToggleChanged(shouldReceivePushNotifs(getActivity()), false);
    }

    /**
     * Handle expected actions when the receive_push toggle changes its state.
     * @param isTurnedOn -
     * @param save - if to (re)register or clear push accordingly.
     */
    private void onReceivePushToggleChanged(boolean isTurnedOn, boolean save) {
        // if receive_push is turned off - dnd cant be on.
        if(!isTurnedOn) {
            // Turning push off forces DND off. The opposite rule is kept in onDNDStateChanged.
            dnd.setState(false);
        }
        /* persistently save state, read back via shouldReceivePushNotifs */
        UPersistent.setBoolean(super.getActivity(), isTurnedOn, SHARED_PREF_RECEIVE_PUSH_BOOL);
        //Instantly change switch state from tabBar
        FTabAlerts.isSwitchMove=true;
        // Only a real user change reaches this point with save true. HPush.clear is passed true
        // when the user turns push off.
        if(save) {
            if (isTurnedOn) {
                HPush.init(getActivity());
            } else {
                HPush.clear(getActivity(), true);
            }
        }
    }

    private void onDNDStateChanged(boolean isTurnedOn) {
        // on dnd mode, receive_push must be on
        if(isTurnedOn) {
            // DND needs push on, so turning DND on also switches receive_push on.
            receive_push.setState(true);
        }
        UViews.setVisibility(isTurnedOn, from_container, to_container);
    }

    private void setTimeToView(TextView view, int hourInt, int minInt) {
        // Add a 0 prefix on digits < 10.
        view.setText(getDoubleDigits(hourInt) +":"+getDoubleDigits(minInt));
        // The time is stored only for the from_value or to_value views; any other TextView just
        // gets the text.
        if(view.equals(from_value)) {
            UPersistent.setInt(getActivity(), hourInt, SHARED_PREF_DND_FROM_HOUR_INT);
            UPersistent.setInt(getActivity(), minInt, SHARED_PREF_DND_FROM_MIN_INT);
        } else if(view.equals(to_value)) {
            UPersistent.setInt(getActivity(), hourInt, SHARED_PREF_DND_TO_HOUR_INT);
            UPersistent.setInt(getActivity(), minInt, SHARED_PREF_DND_TO_MIN_INT);
        }
    }

    // - L I S T E N E R S    C A L L B A C K S

    private ToggleView.IToggleViewListener mToggleStateChangeListener = new ToggleView.IToggleViewListener() {
        @Override
        public void onToggleStateChanged(ToggleView v, boolean stateIsOn) {
            if(v != null && v.equals(dnd)) {
                onDNDStateChanged(stateIsOn);
            } else if (v != null && v.equals(receive_push)){
                onReceivePushToggleChanged(stateIsOn, true);
            }
        }
    };

    private View.OnClickListener mFromAndToClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same listener serves both containers; the clicked view decides which callback
            // and which stored time start the picker. The final true asks for 24-hour mode.
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                    v.equals(from_container) ? mFromTimeSetListener : mToTimeSetListener,
                    v.equals(from_container) ?
                            UPersistent.getInt(getActivity(), SHARED_PREF_DND_FROM_HOUR_INT, DEFAULT_FROM_HOUR_INT) :
                            UPersistent.getInt(getActivity(), SHARED_PREF_DND_TO_HOUR_INT, DEFAULT_TO_HOUR_INT),
                    v.equals(from_container) ?
                            UPersistent.getInt(getActivity(), SHARED_PREF_DND_FROM_MIN_INT,DEFAULT_FROM_MIN_INT) :
                            UPersistent.getInt(getActivity(), SHARED_PREF_DND_TO_MIN_INT, DEFAULT_TO_MIN_INT),
                    true);
            timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
        }
    };

    TimePickerDialog.OnTimeSetListener mFromTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
            setTimeToView(from_value, hourOfDay, minute);
        }
    };

    TimePickerDialog.OnTimeSetListener mToTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
            setTimeToView(to_value, hourOfDay, minute);
        }
    };
    private View.OnClickListener aboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Handed to the main screen as the alerts tab hands it on, also when the system
            // recreated this page with the default constructor.
            ((IMainCommunicator) getActivity()).openUrlFromPush(getString(R.string.learn_more_link));
        }
    };

}
