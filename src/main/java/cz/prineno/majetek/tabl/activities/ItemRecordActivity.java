/*
 * Shows one item's detail fragment beside either its record in a room or its distribution,
 * choosing by whether the intent carries a room. From a room view it also offers a menu action
 * that reopens the same item without the room.
 */
package cz.prineno.majetek.tabl.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import cz.prineno.majetek.tabl.BaseActivity;
import cz.prineno.majetek.tabl.Constants;
import cz.prineno.majetek.tabl.R;
import cz.prineno.majetek.tabl.fragments.DistributionFragment;
import cz.prineno.majetek.tabl.fragments.ItemFragment;
import cz.prineno.majetek.tabl.fragments.RecordFragment;

public class ItemRecordActivity extends BaseActivity {
	/**
	 * Creates the fragment only when the container is empty, so fragments the manager restored
	 * after recreation are not added a second time; new ones receive the intent extras as
	 * arguments.
	 */
	private void updateFragment(Class<? extends Fragment> classObj, int fragmentId) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(fragmentId);
		if(fragment == null) {
			Bundle args = BaseActivity.getIntentExtras(this);
			fragment = Fragment.instantiate(this, classObj.getName(), args);
			getSupportFragmentManager().beginTransaction().replace(fragmentId, fragment).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_record);
		updateFragment(ItemFragment.class, R.id.fragmentItem);
		// Example: ARG_ROOM 5 gives RecordFragment; the screen reopened from the menu has no
		// ARG_ROOM, reads the default -1 and gets DistributionFragment.
		if(getIntent().getExtras().getLong(Constants.ARG_ROOM, -1) >= 0) {
			updateFragment(RecordFragment.class, R.id.fragmentRecord);
		} else {
			updateFragment(DistributionFragment.class, R.id.fragmentRecord);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final Bundle extras = BaseActivity.getIntentExtras(this);
		if(extras.getLong(Constants.ARG_ROOM, -1) >= 0) {
			MenuItem menuItem = menu.add(R.string.menu_umisteni);
			menuItem.setIcon(android.R.drawable.ic_menu_sort_by_size);
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// This intent carries only the item and the click flag, not ARG_ROOM, so the
					// new screen takes the distribution branch and adds no menu action of its own.
					Intent intent = new Intent(ItemRecordActivity.this, ItemRecordActivity.class);
					intent.putExtra(Constants.ARG_ITEM, extras.getLong(Constants.ARG_ITEM));
					intent.putExtra(Constants.ARG_PREVENT_ITEM_CLICK, true);
					ItemRecordActivity.this.startActivity(intent);
					return true;
				}
			});
		}
		return super.onCreateOptionsMenu(menu);
	}
}
