package com.pelsazo.zzb.shake;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.belnetia.base.v4.preference.PreferenceFragment;
import com.pelsazo.zzb.R;

import java.lang.reflect.Array;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ShakeSettingsFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ShakeSettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ShakeSettingsFragment extends PreferenceFragment {

    private static final String PREF_SCHEDULE_CHECKBOX_KEY = "auto_import_new_schedule";
    private static final String PREF_TASK_CHECKBOX_KEY = "auto_import_new_task";
    
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            String key = preference.getKey();

            // A value missing from the entries leaves the summary empty.
            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

            }
            
            if (key != null && key.equals(PREF_TASK_CHECKBOX_KEY)) {
                // Only the checkboxes reach this cast; a list value here would throw
                // ClassCastException.
                boolean checked = (Boolean) value;
                if (checked) {
                    CalendarImportIntentService.startActionTask(getActivity(), null, true);
                }
            }
            
            if (key != null && key.equals(PREF_SCHEDULE_CHECKBOX_KEY)) {
                boolean checked = (Boolean) value;
                if (checked) {
                    CalendarImportIntentService.startActionSchedule(getActivity(), null, true);
                }
            }
            // Always accepts the new value.
            return true;
        }
    };

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ShakeSettingsFragment.
     */
    public static ShakeSettingsFragment newInstance(String param1, String param2) {
        ShakeSettingsFragment fragment = new ShakeSettingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ShakeSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        
        // Preferences are built in onCreate and read the calendar provider synchronously, on the
        // main thread.
        setupSimplePreferencesScreen();
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    /**
     * Adds the SMS preferences and, when calendar accounts are available,
     * the task and schedule import preferences.
     */
    @SuppressWarnings("deprecation")
    private void setupSimplePreferencesScreen() {
        // Account info: row 0 holds display names, row 1 the matching calendar ids as strings.
        String[] entries = null;
        String[] entryValues = null;
        String[][] accountInfo = getCalendarAccountInfo();
        if (accountInfo != null) {
            entries = accountInfo[0];
            entryValues = accountInfo[1];
        }
        
        addPreferencesFromResource(R.xml.pref_sms);
       
        // With no calendar found, or the provider unreadable, only the SMS preferences are shown.
        if (accountInfo != null) {
            // 任务时间账户
            addPreferencesFromResource(R.xml.pref_task);
            ListPreference listPreference = (ListPreference) findPreference("task_calendar_account");
            // A saved account id that no longer exists falls back to the first calendar;
            // entryValues has at least one item because accountInfo is non-null only when rows
            // exist.
            if (!isTaskValueExist(entryValues)) {
                // Select the first item in the list
                listPreference.setValue(entryValues[0]);
            }
            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
            
            // 新任务自动导入
            CheckBoxPreference autoimport = (CheckBoxPreference) findPreference(PREF_TASK_CHECKBOX_KEY);
            autoimport.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            
            // 日程自动导入账户
            addPreferencesFromResource(R.xml.pref_schedule);
            listPreference = (ListPreference) findPreference("schedule_calendar_account");
            if (!isScheduleValueExist(entryValues)) {
                // Select the first item in the list
                listPreference.setValue(entryValues[0]);
            }
            listPreference.setEntries(entries);
            listPreference.setEntryValues(entryValues);
            
            // 新日程自动导入
            autoimport = (CheckBoxPreference) findPreference(PREF_SCHEDULE_CHECKBOX_KEY);
            autoimport.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
            
            // Bind the summaries of the list preferences to their values.
            // When their values change, their summaries are updated to
            // reflect the new value.
            bindPreferenceSummaryToValue(findPreference("task_calendar_account"));
            bindPreferenceSummaryToValue(findPreference("schedule_calendar_account"));
        }
    }

    /**
     * True only when a saved schedule account id matches a current calendar id; false when none is
     * saved.
     */
    private boolean isScheduleValueExist(String[] entryValues) {
        boolean contains = false;
        String value = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("schedule_calendar_account", null);
        if (value != null) {
            for (String s : entryValues) {
                if (value.equals(s)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Same check as isScheduleValueExist, for the task account key.
     */
    private boolean isTaskValueExist(String[] entryValues) {
        boolean contains = false;
        String value = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("task_calendar_account", null);
        if (value != null) {
            for (String s : entryValues) {
                if (value.equals(s)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    private String[][] getCalendarAccountInfo() {
        Cursor cursor = null;
        try {
            // Rows sorted by _id, so the first calendar is the one with the lowest id.
            cursor = getActivity().getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),
                    new String[]{"calendar_displayName", "_id"}, null, null, " _id asc");
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getCount();
                // row 0: display names, row 1: calendar ids
                String[][] accountInfo = (String[][]) Array.newInstance(String.class, new int[]{2, count});
                for (int i = 0; i < count; i++) {
                    accountInfo[0][i] = cursor.getString(0);
                    accountInfo[1][i] = cursor.getString(1);
                    cursor.moveToNext();
                }
                return accountInfo;
            } else {
                return null;
            }
        } finally {
            // Closes the cursor on every path, including the early return of the filled array.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

}
