package cz.prineno.lib.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * A FragmentPagerAdapter connecting swiping through views with navigation tabs.
 */
public abstract class SwipeTabsAdapter extends FragmentPagerAdapter implements ActionBar.TabListener,
    ViewPager.OnPageChangeListener {
  private final ActionBar actionBar;
  private final ViewPager viewPager;
  private final FragmentActivity activity;
  /**
   * Holds fragments marked by invalidateTab. getItemPosition reports them as POSITION_NONE so the
   * pager drops and recreates them. destroyItem takes each entry out again.
   */
  private final Set<Fragment> invalidated = new HashSet<Fragment>();

  public SwipeTabsAdapter(FragmentActivity activity, ViewPager viewPager) {
    super(activity.getSupportFragmentManager());
    this.actionBar = activity.getActionBar();
    this.viewPager = viewPager;
    this.activity = activity;
    // The pager reports page changes here, which keeps the selected tab in step with the visible
    // page.
    viewPager.setOnPageChangeListener(this);
  }

  protected abstract Fragment instantiateFragment(int position);

  @Override
  public Fragment getItem(int position) {
    return instantiateFragment(position);
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Nothing to do
  }

  @Override
  public void onPageSelected(int position) {
    this.actionBar.setSelectedNavigationItem(position);
    // The options menu is rebuilt so that it matches the newly shown page.
    activity.supportInvalidateOptionsMenu();
  }

  /**
   * Callback implementing {@link ViewPager.OnPageChangeListener}.
   */
  @Override
  public void onPageScrollStateChanged(int state) {
    // Nothing to do
  }

  @Override
  public int getCount() {
    return getTabCount();
  }

  /**
   * Callback implementing {@link ActionBar.TabListener}.
   */
  @Override
  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
    // Selecting a tab smooth-scrolls the pager to the page at the same position.
    this.viewPager.setCurrentItem(tab.getPosition(), true);
  }

  /**
   * Callback implementing {@link ActionBar.TabListener}.
   */
  @Override
  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    // Nothing to do
  }

  @Override
  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    // Nothing to do
  }

  protected abstract int getTabCount();

  protected void createTabs() {
    for (int i = 0; i < getTabCount(); ++i) {
      ActionBar.Tab tab = actionBar.newTab();
      this.configureTab(i, tab);
      tab.setTabListener(this);
      this.actionBar.addTab(tab);
    }
  }

  protected abstract void configureTab(int position, ActionBar.Tab tab);

  /**
   * Call this once, after all tabs are known. Each call adds the tabs to the action bar again.
   */
  public void initialize() {
    this.createTabs();
    this.viewPager.setAdapter(this);
  }

  public ActionBar getActionBar() {
    return this.actionBar;
  }

  public ViewPager getViewPager() {
    return this.viewPager;
  }

  public FragmentActivity getActivity() {
    return this.activity;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);
    // FragmentPagerAdapter only detaches, and would attach the same fragment again. An invalidated
    // fragment is removed, so the pager gets a new one from getItem.
    if (invalidated.remove(object)) {
      activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commitAllowingStateLoss();
    }
  }

  public Fragment findFragmentByPosition(int position) {
    // This matches the tag FragmentPagerAdapter gives its fragments: pager ID 5 and item ID 2 give
    // "android:switcher:5:2". It returns null if that page was never created.
    return this.getActivity().getSupportFragmentManager().findFragmentByTag("android:switcher:" + this.getViewPager().getId() + ":" + this.getItemId(position));
  }

  @Override
  public int getItemPosition(Object object) {
    if (this.invalidated.contains(object)) {
      return POSITION_NONE;
    } else {
      return super.getItemPosition(object);
    }
  }

  /**
   * Only a fragment that already exists is marked. notifyDataSetChanged then makes the pager
   * recheck every position.
   */
  public void invalidateTab(int position) {
    Fragment fragment = findFragmentByPosition(position);
    if (fragment != null) {
      invalidated.add(fragment);
    }
    this.notifyDataSetChanged();
  }
}
