package cz.prineno.majetek.tabl;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import cz.prineno.lib.bluetooth.SerialListener;
import cz.prineno.lib.ui.SpinnerAdapterWithFixedOption;

/**
 * List fragment with common features for all
 * item lists in the application.
 * <p>
 * This fragment provides a search input
 * field with voice input, a spinner for
 * item category and a statistics panel.
 * <p>
 * Derived classes create and bind the item views via
 * {@link #createItemView(Context, Cursor, ViewGroup)} and
 * {@link #bindItemView(View, Context, Cursor)}.
 */
public abstract class BaseListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView list;

    /**
     * EditText view for entering search text.
     */
    private EditText searchText;

    public EditText getSearchText() {
        return searchText;
    }

    /**
     * Image button starting speech input.
     */
    private ImageButton speechButton;

    public ImageButton getSpeechButton() {
        return speechButton;
    }

    /**
     * Clear button image for clearing search text.
     */
    private ImageButton clearButton;

    public ImageButton getClearButton() {
        return clearButton;
    }

    /**
     * Spinner view for filter by category selection.
     */
    private Spinner categorySelector;

    public Spinner getCategorySelector() {
        return categorySelector;
    }

    public ListView getList() {
        return list;
    }

    /**
     * CursorAdapter for category list.
     */
    private CursorAdapter categoryAdapter;

    /**
     * {@link CursorAdapter} for item list.
     */
    private CursorAdapter itemAdapter;

    //
    // Statistical panel

    private LinearLayout stats;
    private ToggleButton toggleTouched;
    private ToggleButton toggleUntouched;
    private ToggleButton toggleEqual;
    private ToggleButton toggleGreater;

    //
    // Progress elements

    private ProgressBar progressBar;
    private View noItems;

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
        return (BaseActivity) getActivity();
    }

    /**
     * Handler for delayed refresh of the list.
     */
    private Handler handler = new Handler();

    /**
     * Pending refresh runnable. Only the most recently
     * scheduled one restarts the loader, so the list is not
     * refreshed on every key press.
     */
    private Runnable delayedRefresh = null;

    /**
     * Returns string values of the toggle buttons in the stats bar.
     */
    protected String[] getButtonStates() {
        // The array order is touched, greater, equal, untouched, which is not the field order, and
        // readers of this array depend on the position. A checked button gives "1", an unchecked
        // one null.
        return new String[]{
            (toggleTouched.isChecked())? "1": null,
            (toggleGreater.isChecked())? "1": null,
            (toggleEqual.isChecked())? "1": null,
            (toggleUntouched.isChecked())? "1": null
        };
    }

    /**
     * Bar code reader listener object (<tt>null</tt> if not enabled).
     */
    private SerialListener serialListener;

    private void refreshStatistics() {
        // Stats are loaded only while the panel is visible, so a hidden panel never starts the
        // stats loader.
        if (stats.getVisibility() == View.VISIBLE) {
            // Each restart gets a fresh copy of the arguments plus the current search text and
            // category.
            Bundle args = BaseActivity.getIntentExtras(this);
            saveStateToBundle(args);
            getLoaderManager().restartLoader(Constants.LOADER_STATS, args, this);
        }
    }

    protected void refreshList(boolean delayed) {
        Runnable runAction = new Runnable() {
            @Override
            public void run() {
                // Only the most recently created runnable acts, and older posted ones become
                // no-ops. Typing "abc" quickly posts three runnables, and only the last restarts
                // the loader, 500 ms after the last key. An immediate refresh also supersedes a
                // pending delayed one.
                if (delayedRefresh == this) {
                    Bundle args = BaseActivity.getIntentExtras(BaseListFragment.this);
                    saveStateToBundle(args);
                    getLoaderManager().restartLoader(Constants.LOADER_ITEM, args, BaseListFragment.this);
                    delayedRefresh = null;
                }
            }
        };

        delayedRefresh = runAction;
        if (delayed)
            handler.postDelayed(runAction, 500);
        else runAction.run();
    }

    /**
     * Creates view for displaying one item.
     * <p>Called from <tt>newView</tt> of the item adapter.
     *
     * @param context android context
     * @param cursor cursor, whose current position
     * is ready to be inserted to view
     * @param parent the parent view for new view
     */
    protected abstract View createItemView(Context context, Cursor cursor, ViewGroup parent);

    /**
     * Binds one item to its view.
     * <p>Called from <tt>bindView</tt> of the item adapter.
     *
     * @param view the view to bind
     * @param context android context
     * @param cursor cursor, whose current position
     * is ready to be inserted to view
     */
    protected abstract void bindItemView(View view, Context context, Cursor cursor);

    private void setToggleCount(ToggleButton b, int count) {
        // Both the on and off labels get the count, so it stays visible whatever the checked
        // state. setText updates the label shown right now.
        b.setTextOn(Integer.toString(count));
        b.setTextOff(Integer.toString(count));
        b.setText(Integer.toString(count));
    }

    protected int getLayout() {
        return R.layout.list;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View result = inflater.inflate(getLayout(), container, false);

        // Search text
        this.searchText = (EditText) result.findViewById(R.id.list_search_text);
        this.speechButton = (ImageButton) result.findViewById(R.id.list_speech);
        this.clearButton = (ImageButton) result.findViewById(R.id.list_search_clear);
        this.categorySelector = (Spinner) result.findViewById(R.id.list_category_selector);
        this.progressBar = (ProgressBar) result.findViewById(R.id.list_progressBar);
        this.noItems = result.findViewById(R.id.list_noItems);
        this.list = (ListView) result.findViewById(android.R.id.list);

        // Progress
        list.setEmptyView(this.progressBar);

        // Category list
        categoryAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                null,
                new String[] {"name"},
                new int[] {android.R.id.text1},
                0);
        categorySelector.setAdapter(new SpinnerAdapterWithFixedOption(getActivity(),
                categoryAdapter,
                R.string.list_category_all));

        // Item list
        itemAdapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return createItemView(context, cursor, parent);
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                bindItemView(view, context, cursor);
            }
        };
        list.setAdapter(itemAdapter);

        // Search fields
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
            }
        });

        speechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getParentActivity().recognizeSpeech(new SpeechReceiver() {
                    @Override
                    public void receiveSpeech(String result) {
                        searchText.setText(result);
                    }
                });
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text edits refresh after a delay, so a burst of key presses causes one reload.
                refreshList(true);
            }
        });

        categorySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A category change reloads at once, without the delay.
                refreshList(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Stats
        this.stats = (LinearLayout) result.findViewById(R.id.stats);
        this.toggleTouched = (ToggleButton) result.findViewById(R.id.toggleTouched);
        this.toggleUntouched = (ToggleButton) result.findViewById(R.id.toggleUntouched);
        this.toggleEqual = (ToggleButton) result.findViewById(R.id.toggleEqual);
        this.toggleGreater = (ToggleButton) result.findViewById(R.id.toggleGreater);

        CompoundButton.OnCheckedChangeListener refreshListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // All four toggles share this listener, so a flip reloads the items after the same
                // delay as typing.
                refreshList(true);
            }
        };
        toggleTouched.setOnCheckedChangeListener(refreshListener);
        toggleUntouched.setOnCheckedChangeListener(refreshListener);
        toggleEqual.setOnCheckedChangeListener(refreshListener);
        toggleGreater.setOnCheckedChangeListener(refreshListener);

        // Lists
        Bundle args = BaseActivity.getIntentExtras(this);
        // Only the category loader is started here. Items and statistics are started from
        // onResume.
        saveStateToBundle(args);
        getLoaderManager().initLoader(Constants.LOADER_CATEGORY, args, this);

        return result;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case Constants.LOADER_CATEGORY:
                categoryAdapter.swapCursor(data);
                break;
            case Constants.LOADER_ITEM:
                itemAdapter.swapCursor(data);
                // Until the first item load, the progress bar serves as the empty view. After it,
                // an empty result shows the no-items view instead.
                progressBar.setVisibility(View.GONE);
                list.setEmptyView(noItems);
                break;
            case Constants.LOADER_STATS:
                // Columns are read by position: 0 all, 1 greater, 2 touched, 3 equal. The touched
                // toggle shows only touched items that are neither equal nor greater. With all=10,
                // greater=1, touched=6, equal=2 the toggles show touched 3, equal 2, greater 1,
                // untouched 4. An empty cursor leaves the counts unchanged.
                if (data.moveToFirst()) {
                    int all = data.getInt(0),
                            greater = data.getInt(1),
                            touched = data.getInt(2),
                            equal = data.getInt(3),
                            untouched = all - touched;

                    setToggleCount(toggleTouched, touched - equal - greater);
                    setToggleCount(toggleEqual, equal);
                    setToggleCount(toggleGreater, greater);
                    setToggleCount(toggleUntouched, untouched);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    protected void saveStateToBundle(Bundle args) {
        // An empty search text adds no search argument.
        String searchText = this.searchText.getText().toString();
        if (searchText.isEmpty())
            searchText = null;

        long category = this.categorySelector.getSelectedItemId();
        // The category is added for every selected id except FIXED_ITEM_ID, the "all" option, and
        // with that id the argument is left out. Keys are only added, never removed, so callers
        // pass fresh bundles.
        if (category != SpinnerAdapterWithFixedOption.FIXED_ITEM_ID)
            args.putLong(Constants.ARG_LIST_CATEGORY, category);

        if (searchText != null)
            args.putString(Constants.ARG_LIST_SEARCH, searchText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same search and category keys are kept in the saved state.
        saveStateToBundle(outState);
    }

    /**
     * Called when fragment view becomes active and visible to the user.
     * <p>
     * This method refreshes the list of items and the statistics.
     * @see #onPause()
     */
    @Override
    public void onResume() {
        super.onResume();

        if (serialListener != null)
            serialListener.register();
        // Items and statistics are reloaded at once on every resume, so returning from another
        // screen shows current data.
        refreshList(false);
        refreshStatistics();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending delayed refresh becomes a no-op, so it never reaches a detached fragment.
        // onResume refreshes at once anyway.
        delayedRefresh = null;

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
