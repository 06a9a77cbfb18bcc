/*
 * Stand-in for the video player SDK's types (the SDK is a renderer that no registry serves). Only
 * the constants the app names are here; their numbers are this stand-in's own.
 */
package com.visualon.OSMPPlayer;

public class VOOSMPType {

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0);

        private final int mValue;

        VO_OSMP_RETURN_CODE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /** Bit flags: one video and one audio decoder are ORed into the open parameter. */
    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(0x01),
        VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED(0x02),
        VO_OSMP_DEC_AUDIO_SW(0x10),
        VO_OSMP_DEC_AUDIO_MEDIACODEC(0x20);

        private final int mValue;

        VO_OSMP_DECODER_TYPE(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public enum VO_OSMP_STATUS {
        VO_OSMP_STATUS_STOPPED,
        VO_OSMP_STATUS_PLAYING,
        VO_OSMP_STATUS_PAUSED
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER
    }

    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_ASYNC
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT
    }
}
