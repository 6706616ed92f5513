package cz.prineno.lib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A holder for several related {@link ContentHandler}s.
 * 
 * <p>
 * It is intended for implementing ContentProviders that can handle several related URIs for one DatabaseHelper.
 */
public abstract class ContentUri {

  /**
   * The current context.
   */
  private final Context context;

  /**
   * The database helper providing access to the database.
   */
  private final SQLiteOpenHelper openHelper;

  /**
   * The ContentProvider handler has this base of authority.
   */
  private final String authority;

  /**
   * List of all registered content URIs.
   */
  private final List<ContentHandler> contentUris = new ArrayList<ContentHandler>();

  /**
   * Initialize the ContentUri holder.
   * 
   * 
   * @param context
   *          the current context
   * @param openHelper
   *          opened SQL helper
   * @param authority
   *          ContentProvider's authority
   */
  public ContentUri(Context context, SQLiteOpenHelper openHelper, String authority) {
    this.context = context;
    this.openHelper = openHelper;
    this.authority = authority;
    // onCreate runs inside this constructor, before a subclass's own field initializers run, so
    // handlers registered there must not depend on those fields.
    onCreate();
  }

  /**
   * Get readable database.
   */
  protected SQLiteDatabase getReadableDatabase() {
    return openHelper.getReadableDatabase();
  }

  /**
   * Get writable database.
   */
  protected SQLiteDatabase getWritableDatabase() {
    return openHelper.getWritableDatabase();
  }

  /**
   * Called from the constructor.
   */
  abstract public void onCreate();

  /**
   * List of all registered content URIs.
   */
  public List<ContentHandler> getContentUris() {
    // This is a read-only view; handlers are added only through registerUri.
    // DistributedContentProvider reads the list during its registerUri call, so handlers
    // registered after that are not routed.
    return Collections.unmodifiableList(contentUris);
  }

  /**
   * Register a URI handler to this holder.
   * 
   * @param contentUri
   *          URI handler
   */
  protected void registerUri(ContentHandler contentUri) {
    contentUris.add(contentUri);
  }

  /**
   * Use the following authority for registered URIs.
   * 
   * @return the authority for registered URIs.
   */
  public String getAuthority() {
    return authority;
  }

  /**
   * Doubles single quotes for use inside SQL string literals, e.g. O'Neil becomes O''Neil. A null
   * input throws NullPointerException.
   */
  public static String escapeString(String input) {
    return input.replaceAll("'", "''");
  }

  /**
   * Convert all accented characters to normalized 7-bit ASCII only and optionally remove spaces.
   * 
   * @param input
   *          original non-null string
   * @param removeSpaces
   *          whether spaces should be removed
   * @return 7-bit ASCII only string
   */
  protected static String normalizeForSearch(String input, boolean removeSpaces) {
    // Normalize Latin characters
    String result = Normalizer.normalize(input, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    // Remove spaces
    if (removeSpaces) {
      // Only the plain space character is removed; tabs and other whitespace stay.
      result = result.replaceAll(" ", "");
    }
    // Example: "Čáp Ňůk" gives "Cap Nuk", or "CapNuk" when removeSpaces is set. Characters with no
    // ASCII base letter are dropped entirely.
    return result;
  }

  /**
   * Joins the normalized non-null strings with "|". Nulls are skipped without leaving an empty
   * slot, e.g. ("Á", null, "b") gives "A|b". No arguments, or only nulls, give "".
   */
  protected static String normalizeForSearch(boolean removeSpaces, String... strings) {
    String result;
    if (strings.length < 1) {
      result = "";
    } else {
      // This is only a capacity hint: one char per string plus the separators. The builder grows
      // as needed.
      StringBuilder builder = new StringBuilder(strings.length * 2 - 1);
      boolean first = true;
      for (String str : strings) {
        if (str != null) {
          if (first) {
            first = false;
          } else {
            builder.append("|");
          }
          builder.append(normalizeForSearch(str, removeSpaces));
        }
      }
      result = builder.toString();
    }
    return result;
  }
}
