package cz.prineno.majetek.tabl;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base class for activities that wrap a fragment.
 * <p>
 * The wrapped fragment fills the whole activity
 * and receives the activity's intent extras
 * as its arguments.
 *
 * @param <T> the target fragment that replaces
 * activity in this wrapper
 */
public abstract class FragmentWrapperActivity<T extends Fragment> extends BaseActivity {

    /**
     * Returns the class instance for wrapped fragment.
     */
    protected abstract Class<? extends T> getFragmentClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called first, so BaseActivity sets up the bar code reader before the content is built.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_wrapper);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

        // After a recreation such as rotation, the fragment manager restores the fragment itself.
        // Creating another here would stack a second copy.
        if (fragment == null) {
            Bundle extras = getIntentExtras(this);
            // The fragment receives a copy of the intent extras as its arguments, never null.
            fragment = Fragment.instantiate(this, getFragmentClass().getName(), extras);

            getSupportFragmentManager()
                    .beginTransaction()

                    // Add fragment
                    .replace(R.id.fragment, fragment)

                    .commit();
        }
    }
}
