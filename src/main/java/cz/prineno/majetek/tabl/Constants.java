/*
 * Holds the string keys for intent extras and fragment arguments, the keys for the default shared
 * preferences, and the loader ids that BaseListFragment uses to tell its three cursor loads apart.
 */
package cz.prineno.majetek.tabl;

/**
 * Class holding application constants with no internal logic.
 */
public class Constants {

    /**
     * Prepended to each ARG_ key so that every argument key carries the package name.
     */
    public static final String ARG_PREFIX = "cz.prineno.majetek.tabl.";

    // Arguments (intent extras and above)
    public static final String ARG_ITEM = ARG_PREFIX + "ARG_ITEM";
    public static final String ARG_ITEM_ID = ARG_PREFIX + "ARG_ITEM_ID";
    public static final String ARG_RECORD = ARG_PREFIX + "ARG_RECORD";
    public static final String ARG_BUILDING = ARG_PREFIX + "ARG_BUILDING";
    public static final String ARG_ROOM = ARG_PREFIX + "ARG_ROOM";
    public static final String ARG_ROOM_NAME = ARG_PREFIX + "ARG_ROOM_NAME";
    public static final String ARG_KIND = ARG_PREFIX + "ARG_KIND";
    /**
     * Absent when the spinner shows the "all" option, since saveStateToBundle leaves it out then.
     */
    public static final String ARG_LIST_CATEGORY = ARG_PREFIX + "ARG_LIST_CATEGORY";
    /**
     * Absent when the search text is empty.
     */
    public static final String ARG_LIST_SEARCH = ARG_PREFIX + "ARG_LIST_SEARCH";
    public static final String ARG_PREVENT_ITEM_CLICK = ARG_PREFIX + "ARG_PREVENT_ITEM_CLICK";

    // Preferences
    public static final String PREF_READER_USE = "reader_use";
    public static final String PREF_READER_DEVICE = "reader_device";
    public static final String PREF_SOUNDS_ENABLED = "sounds_enabled";
    public static final String PREF_SYNC_FOLDER = "sync_folder";

    // Loader IDs
    public static final int LOADER_CATEGORY = 1;
    /**
     * Loader ids must stay distinct because onLoadFinished switches on loader.getId() to pick the
     * adapter or the stats panel to fill.
     */
    public static final int LOADER_ITEM = 2;
    public static final int LOADER_STATS = 3;
}
