/*
 * Plain holder for the video information returned by the video API, filled by Retrofit's JSON
 * conversion and posted as an event by VideoApiFetcher. Nested static classes mirror nested JSON
 * objects, and fields bind by name, so renaming one breaks its mapping.
 */
package com.solrotix.espnis.model;

import java.util.LinkedList;
import java.util.List;

public class VideoInfoResponse {
    public String description;
    /**
     * Duration and start time are kept as text and must be parsed before doing arithmetic.
     */
    public String durationSeconds;
    public String id;
    public String title;
    public String startTime;
    public String mediaTokenizationUri;

    // flags
    public boolean liveChannel;
    public boolean featuredLive;
    public boolean needsTokenization;
    public boolean metadataOnly;

    public League league;
    public Sport sport;
    public String summary;
    /**
     * Lists start empty so a new instance never has null lists, but the converter may still
     * replace them with what the JSON holds.
     */
    public List<Image> images = new LinkedList<>();

    public String videoType;
    public String selfUri;

    public String liveDisplayOrder;
    public List<MediaItem> mediaItems = new LinkedList<>();
    public List<MediaResource> mediaResources = new LinkedList<>();
    public List<UrlPrefix> urlPrefixes = new LinkedList<>();

    /**
     * Stays 0 unless the response sets it.
     */
    public long seekInSeconds;

    public static class League {
        public String id;
        public String title;
    }

    public static class Image {
        public String id;
        public String imageType;
        public String imageUrl;
    }

    public static class Sport {
        public String id;
        public String scoreAvailable;
        public String title;
    }

    public static class MediaItem {
        public String mediaType;
        public String playbackProtocol;
        public String uri;
    }

    public static class MediaResource {
        public String id;
        public String bitRate;
        public String mediaFile;
    }

    public static class UrlPrefix {
        public String id;
        public String mediaType;
        public String prefix;
        public String playbackProtocol;
        public String cdn;
    }

}
