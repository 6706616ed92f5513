/*
 * Hosts the settings fragment with framework fragments, not the support-library fragments
 * ItemRecordActivity uses, passing the intent extras on as its arguments.
 */
package cz.prineno.majetek.tabl.activities;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import cz.prineno.majetek.tabl.BaseActivity;
import cz.prineno.majetek.tabl.R;
import cz.prineno.majetek.tabl.fragments.SettingsFragment;

public class SettingsActivity
	extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_wrapper);
		Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
		// Skips creation when the fragment was restored after recreation, which would otherwise
		// stack a second copy.
		if(fragment == null) {
			Bundle args = BaseActivity.getIntentExtras(this);
			fragment = Fragment.instantiate(this, SettingsFragment.class.getName(), args);
			getFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
		}
	}
}
