package cz.prineno.lib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * An abstract class for handling a single content URI or a content URI pattern.
 * 
 * <p>
 * A {@code ContentHandler} is used by {@link DistributedContentProvider} to delegate handling of the specific URI patterns to subclasses.
 * If a subclass does not override one of the handling methods ({@code query, insert, ...}), proper message is thrown.
 */
public abstract class ContentHandler {

  /**
   * A pattern of the supported content URIs.
   */
  private final String pattern;
  /**
   * A type of the items handled by this content URI.
   */
  private final String mimeType;

  /**
   * Construct a handler for the specified content URI and MimeType.
   * 
   * @param pattern
   *          a pattern of the handled content URI. The pattern can contain special characters like * and #.
   * @param mimeType
   *          a MimeType used to interpret the data produced or consumed by this handler.
   */
  public ContentHandler(String pattern, String mimeType) {
    this.pattern = pattern;
    this.mimeType = mimeType;
  }

  /**
   * Returns the MIME type given at construction for every URI that matches the pattern; the uri
   * argument is not consulted.
   */
  public String getType(Uri uri) {
    return mimeType;
  }

  /**
   * All four operations default to throwing IllegalArgumentException. Subclasses override only the
   * ones their pattern supports.
   */
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    throw new IllegalArgumentException("Operation not supported for selected URI");
  }

  public Uri insert(Uri uri, ContentValues values) {
    throw new IllegalArgumentException("Operation not supported for selected URI");
  }

  public int delete(Uri uri, String selection, String[] selectionArgs) {
    throw new IllegalArgumentException("Operation not supported for selected URI");
  }

  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new IllegalArgumentException("Operation not supported for selected URI");
  }

  /**
   * Passed to UriMatcher.addURI, where * matches any text and # matches digits within one path
   * segment.
   */
  public String getPattern() {
    return pattern;
  }

  public String getMimeType() {
    return mimeType;
  }
}
