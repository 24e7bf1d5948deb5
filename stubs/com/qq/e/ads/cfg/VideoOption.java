// Stand-in for the GDT ad SDK's video options (an ad service, not available here). Its ads have no video, so
// only the auto-play policy, which the app reads back, is kept.
package com.qq.e.ads.cfg;

public class VideoOption {

    private final int autoPlayPolicy;

    private VideoOption(int autoPlayPolicy) {
        this.autoPlayPolicy = autoPlayPolicy;
    }

    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public static class Builder {
        private int autoPlayPolicy;

        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            autoPlayPolicy = policy;
            return this;
        }

        public Builder setDetailPageMuted(boolean muted) {
            return this;
        }

        public VideoOption build() {
            return new VideoOption(autoPlayPolicy);
        }
    }
}
