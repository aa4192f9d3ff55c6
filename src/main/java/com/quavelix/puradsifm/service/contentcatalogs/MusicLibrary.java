/*
 * Builds the station catalog once, on the class's first use, from four parallel string arrays:
 * metadata keyed by media id in resource order, and stream URLs keyed by the same ids. The playing
 * queue is a single shared list. Callers clear it and append copies of catalog metadata that carry
 * the stream URL as their media URI, and MusicService indexes into it to play.
 */
package com.quavelix.puradsifm.service.contentcatalogs;

import android.content.res.Resources;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.quavelix.puradsifm.ApplicationClass;
import com.quavelix.puradsifm.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The station catalog, read once from res/values/stations.xml, and the playing queue that the
 * landing screen fills and MusicService plays from.
 */
public class MusicLibrary {

    /**
     * Insertion order keeps getMediaItems in the order of the id array.
     */
    private static final Map<String, MediaMetadataCompat> music = new LinkedHashMap<>();
    private static final Map<String, String> musicFileName = new HashMap<>();
    private static final List<MediaMetadataCompat> playingQueue = new ArrayList<>();

    static {
        // The application instance must already exist when the class is first used.
        Resources resources = ApplicationClass.getInstance().getResources();
        String[] ids = resources.getStringArray(R.array.station_ids);
        String[] names = resources.getStringArray(R.array.station_names);
        String[] urls = resources.getStringArray(R.array.station_urls);
        String[] images = resources.getStringArray(R.array.station_images);
        // The ids array sets the count, and the other three arrays must be at least as long,
        // matched index for index. A repeated id keeps its first position in the catalog but takes
        // the later values.
        for (int i = 0; i < ids.length; i++) {
            // Title and artist both hold the station name, and the image string becomes the album
            // art URI.
            music.put(ids[i], new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, ids[i])
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, names[i])
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, names[i])
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, images[i])
                    .build());
            musicFileName.put(ids[i], urls[i]);
        }
    }

    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();
        for (MediaMetadataCompat metadata : music.values()) {
            result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return result;
    }

    public static MediaMetadataCompat getMetadata(String mediaId) {
        return music.get(mediaId);
    }

    public static String getMusicFilename(String mediaId) {
        return musicFileName.get(mediaId);
    }

    /**
     * The live list is returned, not a copy, so whatever callers add to it is what MusicService
     * plays by index.
     */
    public static List<MediaMetadataCompat> getPlayingQueue() {
        return playingQueue;
    }

    /**
     * Clearing before refilling keeps each station from appearing in the queue twice.
     */
    public static void clearPlayingQueues() {
        playingQueue.clear();
    }

    /**
     * Queues the station's metadata with its stream URL as the media URI.
     */
    public static void addPlayingQueueMediaItems(String mediaId, MediaMetadataCompat metadata, String filename) {
        playingQueue.add(new MediaMetadataCompat.Builder(metadata)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, filename)
                .build());
    }
}
