package com.pspdfkit.internal.annotations.configuration;

import androidx.annotation.IntRange;
import androidx.compose.runtime.internal.StabilityInferred;

import com.pspdfkit.annotations.configuration.AnnotationProperty;
import com.pspdfkit.annotations.configuration.SoundAnnotationConfiguration;

import org.jetbrains.annotations.NotNull;

import kotlin.Metadata;

@StabilityInferred(
   parameters = 1
)
@Metadata(
   d1 = {"\u0000 \n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0003\b\u0007\u0018\u00002\u00020\u00012\b\u0012\u0004\u0012\u00020\u00010\u0002B\u0005¢\u0006\u0002\u0010\u0003J\b\u0010\u0004\u001a\u00020\u0005H\u0016J\u0012\u0010\u0006\u001a\u00020\u00012\b\b\u0001\u0010\u0007\u001a\u00020\bH\u0016J\u0012\u0010\t\u001a\u00020\u00012\b\b\u0001\u0010\n\u001a\u00020\bH\u0016¨\u0006\u000b"},
   d2 = {"Lcom/pspdfkit/internal/annotations/configuration/SoundAnnotationConfigurationBuilder;", "Lcom/pspdfkit/annotations/configuration/SoundAnnotationConfiguration$Builder;", "Lcom/pspdfkit/internal/annotations/configuration/AnnotationConfigurationBuilder;", "()V", "build", "Lcom/pspdfkit/annotations/configuration/SoundAnnotationConfiguration;", "setAudioRecordingSampleRate", "sampleRate", "", "setAudioRecordingTimeLimit", "recordingTimeLimitMs", "pspdfkit_release"},
   k = 1,
   mv = {1, 9, 0},
   xi = 48
)
public final class SoundAnnotationConfigurationBuilder extends AnnotationConfigurationBuilder<SoundAnnotationConfiguration.Builder> implements SoundAnnotationConfiguration.Builder {
   public static final int $stable = 0;

   public SoundAnnotationConfigurationBuilder() {
      super(AnnotationProperty.ANNOTATION_NOTE);
   }

   @Override
   @NotNull
   public SoundAnnotationConfiguration.Builder setAudioRecordingSampleRate(@IntRange(from = 8000L) int sampleRate) {
      this.getProperties().put(AnnotationConfigurationKey.AUDIO_RECORDING_SAMPLE_RATE, sampleRate);
      return this;
   }

   @Override
   @NotNull
   public SoundAnnotationConfiguration.Builder setAudioRecordingTimeLimit(@IntRange(from = 1L) int recordingTimeLimitMs) {
      this.getProperties().put(AnnotationConfigurationKey.AUDIO_RECORDING_TIME_LIMIT, recordingTimeLimitMs);
      return this;
   }

   @Override
   @NotNull
   public SoundAnnotationConfiguration build() {
      return new SoundAnnotationConfigurationImpl(this.getProperties());
   }
}
