/*
 * Hosts the item list by handing ItemsFragment to its generic wrapper base as the fragment class.
 */
package cz.prineno.majetek.tabl.activities;

import cz.prineno.majetek.tabl.FragmentWrapperActivity;
import cz.prineno.majetek.tabl.fragments.ItemsFragment;

public class ItemsActivity
	extends FragmentWrapperActivity<ItemsFragment> {
	@Override
	protected Class<? extends ItemsFragment> getFragmentClass() {
		return ItemsFragment.class;
	}
}
