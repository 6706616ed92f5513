package cz.prineno.majetek.tabl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.Toast;

import cz.prineno.lib.bluetooth.SerialListener;

/**
 * Common fragment from which other
 * fragments in the application should
 * inherit.
 */
public class BaseFragment extends Fragment {

    /**
     * Returns the layout inflater for display.
     */
    protected LayoutInflater getLayoutInflater() {
        return (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the activity of this fragment
     * as {@link BaseActivity}.
     */
    protected BaseActivity getParentActivity() {
        // Fails with ClassCastException unless the fragment is hosted by a BaseActivity, and
        // onCreate relies on this cast.
        return (BaseActivity) getActivity();
    }

    /** Bar code reader listener object (<tt>null</tt> if not enabled). */
    private SerialListener serialListener;

    @Override
    public void onResume() {
        super.onResume();

        // Paired with unregister in onPause, so scanned codes reach this fragment only while it is
        // resumed.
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
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Override this method in derived fragments to enable the bar code reader and receive data in this method.
     *
     * @param ean data from the bar code reader.
     */
    protected void receiveEan(String ean) {
        // The default only shows the code prefixed by the class name. Subclasses that enable the
        // reader replace it.
        Toast.makeText(getActivity(), getClass().getSimpleName() + ": " + ean, Toast.LENGTH_LONG).show();
    }

    /**
     * Override in the derived fragment classes to denote, if the bar code reader should be used in this fragment.
     * Default implementation returns <tt>false</tt>.
     *
     * @return <tt>true</tt> to enable bar code reader in this fragment, <tt>false</tt> otherwise.
     */
    protected boolean isBarcodeReaderUsed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reader preference is read through the host activity and defaults to on. The subclass
        // must also opt in, and the listener is tied to the activity context.
        if (getParentActivity().getSettings().getBoolean(Constants.PREF_READER_USE, true) && isBarcodeReaderUsed()) {
            this.serialListener = new SerialListener(getActivity()) {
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
}
