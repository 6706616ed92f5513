/*
 * Holds a list of SwipeTab records, each pairing a caller-built action-bar tab with the fragment
 * class and bundle for its page. addTab only appends to the list. createTabs, run from the base
 * class initialize, puts each stored tab on the action bar with this adapter as its listener.
 * instantiateFragment builds a page from the record at the same index. So addTab calls must come
 * before initialize, or that tab never reaches the action bar.
 */
package cz.prineno.lib.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of SwipeTabsAdapter with tabs added explicitly.
 */
public class FixedSwipeTabsAdapter extends SwipeTabsAdapter {

  private final List<SwipeTab> tabs = new ArrayList<SwipeTab>();

  public static class SwipeTab {

    private final Class<? extends Fragment> fragmentClass;
    private final Bundle savedInstanceState;
    private final ActionBar.Tab tab;

    public Class<? extends Fragment> getFragmentClass() {
      return fragmentClass;
    }

    public Bundle getSavedInstanceState() {
      return savedInstanceState;
    }

    public ActionBar.Tab getTab() {
      return tab;
    }

    public SwipeTab(ActionBar.Tab tab, Class<? extends Fragment> fragmentClass, Bundle savedInstanceState) {
      this.fragmentClass = fragmentClass;
      this.savedInstanceState = savedInstanceState;
      this.tab = tab;
    }
  }

  @Override
  protected Fragment instantiateFragment(int position) {
    // The position is the index in addTab order, which is also the order of tabs on the action
    // bar, so page and tab positions match.
    SwipeTab tab = this.tabs.get(position);
    FragmentActivity activity = getActivity();
    // The stored bundle becomes the fragment's arguments; it is null when the two-argument addTab
    // was used.
    return Fragment.instantiate(activity, tab.getFragmentClass().getName(), tab.getSavedInstanceState());
  }

  /**
   * Only the base createTabs calls this, and this class overrides that method, so the caller
   * configures tabs before addTab.
   */
  @Override
  protected void configureTab(int position, ActionBar.Tab tab) {
    // Nothing to do
  }

  @Override
  protected int getTabCount() {
    return this.tabs.size();
  }

  public FixedSwipeTabsAdapter(FragmentActivity activity, ViewPager viewPager) {
    super(activity, viewPager);
  }

  public void addTab(ActionBar.Tab actionBarTab, Class<? extends Fragment> fragmentClass, Bundle savedInstanceState) {
    this.tabs.add(new SwipeTab(actionBarTab, fragmentClass, savedInstanceState));
  }

  public void addTab(ActionBar.Tab actionBarTab, Class<? extends Fragment> fragmentClass) {
    this.addTab(actionBarTab, fragmentClass, null);
  }

  /**
   * Replaces the base loop that creates blank tabs. The caller's tabs are used as they are, and
   * each is wired to this adapter so that selecting it moves the pager.
   */
  @Override
  protected void createTabs() {
    for (SwipeTab swipeTab : this.tabs) {
      swipeTab.getTab().setTabListener(this);
      getActionBar().addTab(swipeTab.getTab());
    }
  }
}
