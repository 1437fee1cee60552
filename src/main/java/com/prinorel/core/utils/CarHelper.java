/*
 * Provides static helpers for car-mode playback: one checks whether the device UI is currently in
 * car mode, the other turns a recently played song into media session metadata. When no song is
 * given, the metadata is filled with default artist, title and cover art. The helpers keep no
 * state between calls.
 */
package com.prinorel.core.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.media.MediaMetadataCompat;

import com.prinorel.core.R;
import com.prinorel.core.models.view_models.RecentSong;

public class CarHelper {
    private static final String TAG = "CarHelper";
    private static final String AUTO_APP_PACKAGE_NAME = "com.google.android.projection.gearhead";

    public static final String ACTION_MEDIA_STATUS = "wemi.STATUS";
    public static final String MEDIA_CONNECTION_STATUS = "media_connection_status";
    public static final String MEDIA_CONNECTED = "media_connected";

    private static final String SLOT_RESERVATION_QUEUE =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_QUEUE";
    private static final String SLOT_RESERVATION_SKIP_TO_NEXT =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT";
    private static final String SLOT_RESERVATION_SKIP_TO_PREV =
            "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS";

    /**
     * Returns true only when the current mode type equals UI_MODE_TYPE_CAR, so normal, desk or
     * television modes all give false.
     */
    public static boolean isCarUiMode(Context context) {
        UiModeManager uiModeManager =
                (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    /**
     * Both branches set the same fixed media ID, so the item keeps one identity whatever song is
     * playing; only artist, title and art URI change. The context is read only when the song is
     * null.
     */
    public static MediaMetadataCompat convertToMetadata(Context context, RecentSong song) {

        if (song != null)
            return new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "wemi.RADIO")
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, song.getArtist())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, song.getThumbnail())
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, song.getTitle())
                    .build();
        else {
            // With a null song, the artist and title come from string resources and the art comes
            // from a drawable resource URI, so the metadata always has values for all four keys.
            return new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "wemi.RADIO")
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.default_track_artist))
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, "android.resource://com.wemi.player/drawable/defaultcover1")
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, context.getString(R.string.default_track_title))
                    .build();
        }
    }
}
