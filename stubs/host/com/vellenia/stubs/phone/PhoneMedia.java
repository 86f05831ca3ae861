package com.vellenia.stubs.phone;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's media, which Robolectric lacks. {@link #install} puts two songs in
 * Android's MediaStore (a content provider for the "media" authority), tells MediaPlayer their
 * lengths and plays every other source (the white-noise assets) as a one-minute sound, makes a
 * MediaPlayer call in a wrong state report an error as a phone's player does (instead of throwing),
 * and grants the storage permission that the user gave on the product center.
 */
public final class PhoneMedia {
    /** File name and length in ms of each song. */
    public static final String[][] SONGS = {{"Lin - Spring Breeze.mp3", "185000"}, {"Night Rain [Demo].mp3", "242000"}};

    private PhoneMedia() {
    }

    public static void install(Application app) {
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        for (String[] song : SONGS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path(song[0])), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[1]), 0));
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static String path(String name) {
        return "/sdcard/Music/" + name;
    }

    /** The songs as MediaStore answers any query of them. */
    public static class Songs extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] song : SONGS) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Audio.Media.DISPLAY_NAME:
                            row[i] = song[0];
                            break;
                        case MediaStore.Audio.Media.DURATION:
                            row[i] = Long.parseLong(song[1]);
                            break;
                        case MediaStore.Audio.Media.DATA:
                            row[i] = path(song[0]);
                            break;
                        case MediaStore.Audio.Media.IS_MUSIC:
                            row[i] = 1;
                            break;
                        default:
                            break;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
