/*
 * Holds immutable checkpoint settings: the maximum age a checkpoint may reach, the folder
 * checkpoints are kept in, and the interval between timed checkpoints. Instances come only from
 * the nested builder. The builder starts from defaults, lets callers override any value through
 * chained setters, and passes the current values to the private constructor on build.
 */
package com.pspdfkit.internal.document.checkpoint;

import androidx.annotation.NonNull;

public class CheckpointerConfiguration {
    public final long maxAllowedCheckpointAgeMs;
    @NonNull
    public final String checkpointFolder;
    public final long timedCheckpointIntervalMs;

    private CheckpointerConfiguration(long maxAllowedCheckpointAgeMs, @NonNull String checkpointFolder, long timedCheckpointIntervalMs) {
        this.maxAllowedCheckpointAgeMs = maxAllowedCheckpointAgeMs;
        this.checkpointFolder = checkpointFolder;
        this.timedCheckpointIntervalMs = timedCheckpointIntervalMs;
    }

    public static class Builder {
        /**
         * The default of 604800000 ms equals seven days.
         */
        private long maxAllowedCheckpointAgeMs = 604800000;
        @NonNull
        private String checkpointFolder = "PSPDFDocumentCheckpoints";
        /**
         * The default of 30000 ms equals 30 seconds.
         */
        private long timedCheckpointIntervalMs = 30000;

        @NonNull
        public CheckpointerConfiguration build() {
            // The builder can be reused, because a later setter call changes only the
            // configurations built after it.
            return new CheckpointerConfiguration(this.maxAllowedCheckpointAgeMs, this.checkpointFolder, this.timedCheckpointIntervalMs);
        }

        @NonNull
        public Builder setCheckpointFolder(@NonNull String checkpointFolder) {
            this.checkpointFolder = checkpointFolder;
            return this;
        }

        @NonNull
        public Builder setMaxAllowedCheckpointAgeMs(long maxAllowedCheckpointAgeMs) {
            this.maxAllowedCheckpointAgeMs = maxAllowedCheckpointAgeMs;
            return this;
        }

        @NonNull
        public Builder setTimedCheckpointIntervalMs(long timedCheckpointIntervalMs) {
            this.timedCheckpointIntervalMs = timedCheckpointIntervalMs;
            return this;
        }
    }
}
