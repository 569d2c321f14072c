// Stand-in for landscapevideocapture's CaptureConfiguration (com.jmolsmobile.landscapevideocapture.configuration), written from the app's calls.
package com.jmolsmobile.landscapevideocapture.configuration;

import java.io.Serializable;

import unnamed.VideoConfig;

/**
 * What a video capture records: frame size, bit rate, frame rate, the longest duration (seconds)
 * and the largest file (MB), and whether the recording time is shown.
 */
public class CaptureConfiguration implements Serializable {

    /**
     * These fields are only ever written; nothing here reads them back, whereas the library's
     * class has getters that its recorder uses to set up the capture.
     */
    private int videoWidth;
    private int videoHeight;
    private int bitrate;
    private int maxDurationSec = -1;
    private int maxFileSizeMb = -1;
    private int frameRate = 30;
    private boolean showTimer;

    /** The builder: maxDuration(int), maxFileSize(int), frameRate(int), showRecordingTime(), build(). */
    public static class Builder {

        private final CaptureConfiguration configuration = new CaptureConfiguration();

        public Builder(VideoConfig.Resolution resolution, VideoConfig.Quality quality) {
            configuration.videoWidth = resolution.width;
            configuration.videoHeight = resolution.height;
            configuration.bitrate = resolution.width * resolution.height * quality.bitrateFactor;
        }

        public Builder maxDuration(int maxDurationSec) {
            configuration.maxDurationSec = maxDurationSec;
            return this;
        }

        public Builder maxFileSize(int maxFileSizeMb) {
            configuration.maxFileSizeMb = maxFileSizeMb;
            return this;
        }

        public Builder frameRate(int frameRate) {
            configuration.frameRate = frameRate;
            return this;
        }

        public Builder showRecordingTime() {
            configuration.showTimer = true;
            return this;
        }

        public CaptureConfiguration build() {
            return configuration;
        }
    }
}
