/*
 * Stand-in for the video player SDK's event listener (the SDK is a renderer that no registry
 * serves). Only the event ids the app maps are here; their numbers are this stand-in's own.
 */
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerListener {

    VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID eventId, int param1, int param2, Object obj);

    VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID syncEventId, int param1, int param2, Object obj);

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_SRC_CB_OPEN_FINISHED,
        VO_OSMP_CB_AUDIO_START_BUFFER,
        VO_OSMP_CB_AUDIO_STOP_BUFFER,
        VO_OSMP_CB_VIDEO_START_BUFFER,
        VO_OSMP_CB_VIDEO_STOP_BUFFER,
        VO_OSMP_CB_VIDEO_RENDER_START,
        VO_OSMP_CB_ERROR,
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL,
        VO_OSMP_SRC_CB_DRM_FAIL,
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR,
        VO_OSMP_SRC_CB_CONNECTION_REJECTED,
        VO_OSMP_SRC_CB_DRM_NOT_SECURE,
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL,
        VO_OSMP_SRC_CB_CONNECTION_TIMEOUT,
        VO_OSMP_SRC_CB_CONNECTION_LOSS,
        VO_OSMP_CB_LICENSE_FAIL,
        VO_OSMP_CB_PLAY_COMPLETE,
        VO_OSMP_CB_VIDEO_SIZE_CHANGED,
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO,
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING,
        VO_OSMP_SRC_CB_CUSTOMER_TAG,
        VO_OSMP_CB_CODEC_NOT_SUPPORT
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
    }

    enum VO_OSMP_SRC_CUSTOMERTAGID {
        VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG(1);

        private final int mValue;

        VO_OSMP_SRC_CUSTOMERTAGID(int value) {
            mValue = value;
        }

        /** The constant with this value, or null for a value this stand-in doesn't know. */
        public static VO_OSMP_SRC_CUSTOMERTAGID valueOf(int value) {
            for (VO_OSMP_SRC_CUSTOMERTAGID id : values()) {
                if (id.mValue == value) {
                    return id;
                }
            }
            return null;
        }
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE(1);

        private final int mValue;

        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT(int value) {
            mValue = value;
        }

        /** The constant with this value, or null for a value this stand-in doesn't know. */
        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT valueOf(int value) {
            for (VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT event : values()) {
                if (event.mValue == value) {
                    return event;
                }
            }
            return null;
        }
    }

    /** No warning is named by the app, so every value gives null. */
    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT {
        ;

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_WARNING_EVENT valueOf(int value) {
            return null;
        }
    }
}
