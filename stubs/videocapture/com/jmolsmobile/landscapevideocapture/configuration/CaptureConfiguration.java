// Stand-in for landscapevideocapture's CaptureConfiguration (com.jmolsmobile.landscapevideocapture.configuration), with the obfuscated builder the app calls.
package com.jmolsmobile.landscapevideocapture.configuration;

import java.io.Serializable;

import unnamed.VideoConfig;

/**
 * What a video capture records: frame size, bit rate, frame rate, the longest duration (seconds)
 * and the largest file (MB), and whether the recording time is shown.
 */
public class CaptureConfiguration implements Serializable {

    private int videoWidth;
    private int videoHeight;
    private int bitrate;
    private int maxDurationSec = -1;
    private int maxFileSizeMb = -1;
    private int frameRate = 30;
    private boolean showTimer;

    /** The builder, under the app's name: a(int) duration, b(int) file size, c(int) frame rate, b() show time, a() build. */
    public static class a {

        private final CaptureConfiguration configuration = new CaptureConfiguration();

        public a(VideoConfig.Resolution resolution, VideoConfig.Quality quality) {
            configuration.videoWidth = resolution.width;
            configuration.videoHeight = resolution.height;
            configuration.bitrate = resolution.width * resolution.height * quality.bitrateFactor;
        }

        public a a(int maxDurationSec) {
            configuration.maxDurationSec = maxDurationSec;
            return this;
        }

        public a b(int maxFileSizeMb) {
            configuration.maxFileSizeMb = maxFileSizeMb;
            return this;
        }

        public a c(int frameRate) {
            configuration.frameRate = frameRate;
            return this;
        }

        public a b() {
            configuration.showTimer = true;
            return this;
        }

        public CaptureConfiguration a() {
            return configuration;
        }
    }
}
