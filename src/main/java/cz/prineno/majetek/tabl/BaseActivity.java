package cz.prineno.majetek.tabl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import cz.prineno.lib.bluetooth.SerialListener;
import cz.prineno.majetek.tabl.activities.SettingsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base activity from which all other
 * activities in the application should
 * inherit.
 * <p>
 * This class provides common action bar menu
 * and helper methods for speech recognition
 * and receiving data from bar code reader.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Counter used to generate request numbers for speech receiver callbacks.
     */
    private int receiverCount = 0;

    /**
     * Map of speech receiver callbacks
     * indexed by request number.
     */
    private Map<Integer, SpeechReceiver> speechReceivers = new HashMap<>();

    /**
     * Bar code reader listener object
     * (<tt>null</tt> if not enabled).
     */
    private SerialListener serialListener;

    /**
     * Holds given callback for future use in
     * {@link #onActivityResult(int, int, Intent)}
     * and generates a unique request number for it.
     */
    private synchronized int holdReceiver(SpeechReceiver receiver) {
        // Request codes start at 1 and rise by one per call. Being synchronized keeps the
        // increment and the put together, so two callers never share a code.
        speechReceivers.put(++ receiverCount, receiver);
        return receiverCount;
    }

    /**
     * Starts activity using voice recognition service,
     * registers a callback to receive its result.
     *
     * @param receiver a receiver that gets called
     * with result of the speech
     *
     * @see SpeechReceiver
     */
    public void recognizeSpeech(SpeechReceiver receiver) {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        try {
            // The receiver is stored before the start. If no recognizer is installed, the
            // exception is caught and only a toast is shown.
            startActivityForResult(i, holdReceiver(receiver));
        } catch (ActivityNotFoundException e) {
            Toast t = Toast.makeText(
                    this,
                    R.string.speech_not_supported,
                    Toast.LENGTH_SHORT
            );
            t.show();
        }
    }

    /**
     * Called by Android system with the result of started
     * speech recognition activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SpeechReceiver receiver = speechReceivers.get(requestCode);

        if (receiver != null) {
            // Removed before use, so each receiver is called at most once per request.
            speechReceivers.remove(requestCode);
            String result = null;

            // A cancelled or failed recognition calls no receiver at all.
            if (resultCode == RESULT_OK && data != null) {
                List<String> words = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first entry is passed on, because the recognizer lists the most likely
                // match first.
                if (!words.isEmpty())
                    result = words.get(0);
            }

            if (result != null)
                receiver.receiveSpeech(result);
        } else {
            // Codes not issued by holdReceiver go to the superclass, so results meant for
            // fragments and other requests still arrive.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The reader is registered only while the activity is in the foreground, and onPause
        // undoes this.
        if (serialListener != null)
            serialListener.register();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (serialListener != null)
            serialListener.unregister();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Override this method in derived activities to enable the bar code reader and receive data in this method.
     *
     * @param ean data from the bar code reader.
     */
    protected void receiveEan(String ean) {

    }

    /**
     * Returns {@link SharedPreferences} for this application.
     */
    public SharedPreferences getSettings() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Override in the derived activity classes to denote, if the bar code reader should be used in this activity.
     * Default implementation returns <tt>false</tt>.
     *
     * @return <tt>true</tt> to enable bar code reader in this activity, <tt>false</tt> otherwise.
     */
    protected boolean isBarcodeReaderUsed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the preference (treated as on when unset) and the subclass must agree.
        // isBarcodeReaderUsed runs inside super.onCreate of subclasses, so it must not depend on
        // state they set up afterwards.
        if (getSettings().getBoolean(Constants.PREF_READER_USE, true) && isBarcodeReaderUsed()) {
            this.serialListener = new SerialListener(this) {
                @Override
                protected void readToken(String barcode) {
                    receiveEan(barcode);
                }

                @Override
                public void readState(int state) {
                    // do not know what to do for now
                }
            };
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public static Bundle getIntentExtras(Fragment fragment) {
        Bundle args = fragment.getArguments();
        // Always returns a fresh copy and never null, so callers may add keys without changing the
        // fragment's own arguments.
        return new Bundle(args == null ? new Bundle() : args);
    }

    public static Bundle getIntentExtras(Activity activity) {
        // A missing intent or missing extras gives an empty bundle. Otherwise it is a copy of the
        // extras, so adding keys leaves the intent unchanged.
        Bundle args = activity.getIntent() == null ? null : activity.getIntent().getExtras();
        return new Bundle(args == null ? new Bundle() : args);
    }
}
