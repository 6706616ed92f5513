package cz.prineno.majetek.tabl;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Host parts that Robolectric leaves out at SDK 35 and the photo screens run into: the image
 * decoder's file-descriptor entry point, and the platform's media store.
 */
public final class HostShadows {

    private HostShadows() {
    }

    /** Robolectric's legacy image decoder, reached through the SDK 31+ file-descriptor signature. */
    @Implements(value = ImageDecoder.class, minSdk = 31, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source source) throws IOException {
            byte[] data = new FileInputStream(fd).readAllBytes();
            return ImageDecoder_nCreateByteArray(data, 0, data.length, source);
        }
    }

    /**
     * Plays the media store that the platform asks to scan a camera's file:// output for apps
     * that target API 29 or lower; a scan answers with a content URI for the file's path.
     */
    public static class MediaStore extends ContentProvider {
        public static final List<String> SCANNED = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            SCANNED.add(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, SCANNED.size()));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
