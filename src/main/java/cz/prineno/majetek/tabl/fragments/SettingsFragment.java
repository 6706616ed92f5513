/*
 * Builds the preference screen from XML and then fills in two settings at run time. The
 * reader-device list offers paired Bluetooth devices. The sync folder gets the synchronizer's
 * default root directory as its default, and that path is stored as the folder only while no
 * folder has been saved.
 */
package cz.prineno.majetek.tabl.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import cz.prineno.majetek.tabl.Constants;
import cz.prineno.majetek.tabl.R;
import cz.prineno.majetek.tabl.sync.Synchronizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Computed once, when the class is first loaded.
     */
    public static final File DEFAULT_SYNC_DIRECTORY = Synchronizer.getDefaultRootDirectory();

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // read paired bt devices and fill combo
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Only bonded devices are offered, shown by name and stored by address. With none paired,
        // or no Bluetooth adapter at all, the list is empty.
        Set<BluetoothDevice> pairedDevices = bluetooth == null
                ? Collections.<BluetoothDevice>emptySet() : bluetooth.getBondedDevices();
        List<CharSequence> values = new ArrayList<CharSequence>();
        List<CharSequence> labels = new ArrayList<CharSequence>();
        for (BluetoothDevice device : pairedDevices) {
            labels.add(device.getName());
            values.add(device.getAddress());
        }

        ListPreference deviceList = (ListPreference) findPreference(Constants.PREF_READER_DEVICE);
        // Labels and values are filled in the same loop, so the entry at each position matches the
        // address at that position.
        deviceList.setEntries(labels.toArray(new CharSequence[labels.size()]));
        deviceList.setEntryValues(values.toArray(new CharSequence[values.size()]));

        // init sync_folder
        EditTextPreference syncFolder = (EditTextPreference) findPreference(Constants.PREF_SYNC_FOLDER);
        // setDefaultValue alone does not store anything, so the path is also stored when no folder
        // has been saved yet; a saved folder is never overwritten.
        syncFolder.setDefaultValue(DEFAULT_SYNC_DIRECTORY.getAbsolutePath());
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(Constants.PREF_SYNC_FOLDER, null) == null)
            syncFolder.setText(DEFAULT_SYNC_DIRECTORY.getAbsolutePath());
    }
}
