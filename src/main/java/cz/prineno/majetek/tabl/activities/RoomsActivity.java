/*
 * Shows the rooms screen; its content comes entirely from the rooms_activity layout set after the
 * base setup.
 */
package cz.prineno.majetek.tabl.activities;

import android.os.Bundle;

import cz.prineno.majetek.tabl.BaseActivity;
import cz.prineno.majetek.tabl.R;

public class RoomsActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rooms_activity);
	}
}
