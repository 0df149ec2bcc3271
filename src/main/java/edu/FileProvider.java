/*
 * Exposes this app's files to other apps through content URIs whose path is the file's absolute
 * path. getUriForFile builds such a URI; openFile and delete turn it back into a File through
 * uri.getPath(), and getType guesses the MIME type from the extension. query answers null, and
 * insert and update throw.
 */
package edu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Shares files of this app with other apps (the camera) under content://authority/path-of-the-file.
 */
public class FileProvider extends ContentProvider {

    public static Uri getUriForFile(final Context context, final String authority, final File file) {
        // Encoding with "/" allowed keeps the separators, so getPath decodes it back: "/a/b c.jpg"
        // becomes "/a/b%20c.jpg" and returns "/a/b c.jpg".
        return new Uri.Builder().scheme("content").authority(authority).encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        // parseMode turns the caller's mode string such as "r" or "rw" into the open flags; a
        // missing file throws FileNotFoundException.
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(final Uri uri) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // An unknown or missing extension falls back to the generic binary type.
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Reports one deleted row when the file was removed, zero otherwise.
        return new File(uri.getPath()).delete() ? 1 : 0;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
