/*
 * Content provider serving files from the app's assets, with the asset path taken from the URI
 * path minus its first character. query returns one row describing the file and includes a size
 * column only when a nonzero length was read. The asset open methods return the asset's descriptor
 * or throw FileNotFoundException with a localized message. Insert, update and delete change
 * nothing, and every URI reports type image/jpeg.
 */
package com.mivorio.dev637672.app694053;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        // Fetched once here and reused by query and the open methods.
        assetManager = getContext().getAssets();
        return true;
    }

    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        String assetPath = uri.getPath().substring(1);

        long len = 0;

        if (assetPath != null) {
            try {
                // An asset that cannot be opened as a descriptor, such as a compressed one, throws
                // here and leaves len at 0.
                AssetFileDescriptor assetFd = assetManager.openFd(assetPath);

                if (assetFd != null) {
                    len = assetFd.getLength();
                    try {
                        // The descriptor was opened only to read its length, so a failure to close
                        // it is ignored.
                        assetFd.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (IOException e) {
            }
        }

        // A zero length covers both an unreadable asset and an empty one; in either case the _size
        // column is left out rather than reported as 0.
        String[] columns = len == 0L
                ? new String[]{"_display_name", "mime_type", "_data"}
                : new String[]{"_display_name", "_size", "mime_type", "_data"};

        MatrixCursor c = new MatrixCursor(columns);


        if (len == 0) {
            // Display name and _data both get the last path segment. For example, images/a.jpg
            // gives a.jpg.
            c.addRow(new Object[] {
                    uri.getLastPathSegment(),
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        } else {
            c.addRow(new Object[] {
                    uri.getLastPathSegment(),
                    len,
                    "image/jpeg",
                    uri.getLastPathSegment()
            });
        }

        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {

        // Uses the same path mapping as query. An openFd failure becomes FileNotFoundException,
        // the type this method declares.
        String assetPath = uri.getPath().substring(1);

        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        } else {
            try {
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {

        String assetPath = uri.getPath().substring(1);

        if (assetPath == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        } else {
            try {
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(buildErrorMessage(uri));
            }
        }
    }

    private static String buildErrorMessage(Uri uri) {
        // Formats the string resource with the URI as its argument, using the application context
        // rather than the provider's own.
        return MivorioApplication.getAppContext().getString(
                R.string.unable_to_open_file, uri);
    }
}
