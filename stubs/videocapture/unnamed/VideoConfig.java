// Stand-in for landscapevideocapture's predefined capture settings (PredefinedCaptureConfigurations), under the app's name unnamed.VideoConfig.
package unnamed;

/**
 * Preset video sizes and qualities for a capture configuration.
 */
public class VideoConfig {

    public enum Resolution {
        /**
         * Only 480p is offered here; the library's presets also include larger frame sizes.
         */
        RES_480P(640, 480);

        public final int width;
        public final int height;

        Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public enum Quality {
        /** Bits per second per pixel of the frame size: 640x480 at MEDIUM is about 1.5 Mbit/s. */
        MEDIUM(5);

        public final int bitrateFactor;

        Quality(int bitrateFactor) {
            this.bitrateFactor = bitrateFactor;
        }
    }
}
