/*
 * Wraps another SpinnerAdapter and puts one extra entry at position 0, which shifts every
 * underlying item down by one. A position p above 0 is forwarded as p - 1, and the count is the
 * wrapped count + 1. The extra entry has a null item, the id FIXED_ITEM_ID, and a freshly inflated
 * dropdown row showing either literal text or a string resource. Observer registration, stable ids
 * and the view type count go straight to the wrapped adapter.
 */
package cz.prineno.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Add a fixed option to an underlying spinner data set.
 */
public class SpinnerAdapterWithFixedOption implements SpinnerAdapter {

  /**
   * getItemId returns this for position 0, so a selection listener can tell the fixed entry apart
   * from the underlying items.
   */
  public static final int FIXED_ITEM_ID = Integer.MAX_VALUE;

  private final Context context;
  private final SpinnerAdapter original;
  private final CharSequence fixedOptionText;
  /**
   * Each constructor sets exactly one of these two text fields; createFixedView uses the resource
   * id whenever it is non-null.
   */
  private final Integer fixedOptionTextId;

  private View createFixedView(ViewGroup parent) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated with attachToRoot false because the spinner attaches the row itself. A new row is
    // built on every call, since no convertView is reused for position 0.
    View view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    TextView textView = (TextView) view.findViewById(android.R.id.text1);
    if (fixedOptionTextId == null) {
      textView.setText(fixedOptionText);
    } else {
      textView.setText(fixedOptionTextId);
    }
    return view;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // With 3 underlying items, positions 1 to 3 map to the wrapped positions 0 to 2, and getCount
    // returns 4.
    if (position == 0) {
      return createFixedView(parent);
    } else {
      return original.getDropDownView(position - 1, convertView, parent);
    }
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer) {
    original.registerDataSetObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    original.unregisterDataSetObserver(observer);
  }

  @Override
  public int getCount() {
    return original.getCount() + 1;
  }

  @Override
  public Object getItem(int position) {
    if (position == 0) {
      return null;
    } else {
      return original.getItem(position - 1);
    }
  }

  @Override
  public long getItemId(int position) {
    if (position == 0) {
      return FIXED_ITEM_ID;
    } else {
      return original.getItemId(position - 1);
    }
  }

  @Override
  public boolean hasStableIds() {
    return original.hasStableIds();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position == 0) {
      return createFixedView(parent);
    } else {
      return original.getView(position - 1, convertView, parent);
    }
  }

  @Override
  public int getItemViewType(int position) {
    if (position == 0) {
      // This view is never recycled or passed back as convertView.
      return IGNORE_ITEM_VIEW_TYPE; // Cannot be cached;
    } else {
      return original.getItemViewType(position - 1);
    }
  }

  @Override
  public int getViewTypeCount() {
    // The fixed row reports IGNORE_ITEM_VIEW_TYPE, which takes no type slot, so the wrapped count
    // stays correct.
    return original.getViewTypeCount();
  }

  @Override
  public boolean isEmpty() {
    // Always false, because the fixed entry exists even when the wrapped adapter has no items.
    return false;
  }

  /**
   * Constructor.
   * 
   * @param context
   *          to render views in
   * @param original
   *          the original adapter
   * @param fixedOptionText
   *          text of the fixed option
   */
  public SpinnerAdapterWithFixedOption(Context context, SpinnerAdapter original, CharSequence fixedOptionText) {
    this.context = context;
    this.original = original;
    this.fixedOptionText = fixedOptionText;
    this.fixedOptionTextId = null;
  }

  /**
   * Constructor.
   * 
   * @param context
   *          to render views in
   * @param original
   *          the original adapter
   * @param fixedOptionText
   *          resource ID of the fixed option
   */
  public SpinnerAdapterWithFixedOption(Context context, SpinnerAdapter original, int fixedOptionText) {
    this.context = context;
    this.original = original;
    this.fixedOptionText = null;
    this.fixedOptionTextId = fixedOptionText;
  }
}
