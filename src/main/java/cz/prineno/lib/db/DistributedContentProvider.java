package cz.prineno.lib.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ContentProvider} that can handle many {@link ContentUri}s.
 * 
 * <p>
 * This is useful for implementing a ContentProvider with several internal database tables.
 * 
 * Content provider implemented as a single ContentProvider but spread across several {@link ContentHandler}s that get
 * registered via {@link #registerUri        }.
 * Each ContentHandler handles certain type of data that can be accessed using content URIs.
 */
public abstract class DistributedContentProvider extends ContentProvider {

  /**
   * A matcher of all registered URIs.
   */
  private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  /**
   * List of all registered URIs.
   */
  private List<ContentHandler> contentUris = new ArrayList<ContentHandler>();

  /**
   * Register a URI to DistributedContentProvider.
   * 
   * @param uri
   *          URI handler
   */
  public void registerUri(String authority, ContentHandler uri) {
    // The match code is the handler's index in contentUris, so this list may only grow. Reordering
    // or removing entries would route URIs to the wrong handler.
    uriMatcher.addURI(authority, uri.getPattern(), contentUris.size());
    contentUris.add(uri);
  }

  /**
   * Register a ContentUri holder with all the related URIs to this content provider.
   * 
   * @param contentUri
   *          URI handler holder
   */
  public void registerUri(ContentUri contentUri) {
    for (ContentHandler uri : contentUri.getContentUris()) {
      // Every handler in the holder is registered under the holder's authority.
      registerUri(contentUri.getAuthority(), uri);
    }
  }

  private ContentHandler getContentUri(Uri uri) {
    // The matcher was created with NO_MATCH (-1) as its no-match code, so an unknown URI falls
    // into the IllegalArgumentException branch.
    int id = uriMatcher.match(uri);
    if ((id >= 0) && (id < contentUris.size())) {
      return contentUris.get(id);
    } else {
      throw new IllegalArgumentException("Invalid uri");
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // Every operation resolves the handler first, so an unregistered URI fails the same way in
    // each of them.
    return getContentUri(uri).query(uri, projection, selection, selectionArgs, sortOrder);
  }

  @Override
  public String getType(Uri uri) {
    return getContentUri(uri).getType(uri);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return getContentUri(uri).insert(uri, values);
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return getContentUri(uri).delete(uri, selection, selectionArgs);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return getContentUri(uri).update(uri, values, selection, selectionArgs);
  }

}
