package com.pspdfkit.internal.audio.recording

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioFormat
import com.pspdfkit.internal.permission.PermissionProvider

/** The number of channels to use for recording audio (1 = mono, 2 = stereo). */
private const val CHANNEL_COUNT = 1;

/** The number of bits of information for each audio sample. */
private const val SAMPLE_SIZE = 16;

/** The encoding to write the recorded audio samples with. */
private const val AUDIO_FORMAT_ENCODING = AudioFormat.ENCODING_PCM_16BIT

/** The channel configuration to use for recording. */
private const val AUDIO_FORMAT_CHANNEL = AudioFormat.CHANNEL_IN_MONO;

/** Timeout for joining the recording thread. */
private const val RECORDING_THREAD_JOIN_MS = 5000L

/** Returns whether the device is capable of recording audio with the permissions declared in the manifest. */
fun canRecordAudio(context: Context): Boolean =
    PermissionProvider.implementation(context).hasPermissionInManifest(Manifest.permission.RECORD_AUDIO) &&
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
