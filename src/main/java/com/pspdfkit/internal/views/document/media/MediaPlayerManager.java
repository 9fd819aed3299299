package com.pspdfkit.internal.views.document.media;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.internal.media.MediaContent;
import com.pspdfkit.internal.views.page.MediaPlayer;
import com.pspdfkit.internal.views.page.MediaView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Limits how many media instances can be played at once (based on the value returned by {@link android.media.MediaCodecInfo.CodecCapabilities#getMaxSupportedInstances()}).
 */
public class MediaPlayerManager implements MediaView.OnMediaPlaybackChangeListener {

    /** The list of currently active {@link MediaPlayer} instances. */
    @NonNull
    private final Set<MediaPlayer> activeMediaPlayers = new HashSet<>();

    /** The maximum number of media instances that can be played at once. */
    private final int maxNumberOfMediaInstances;

    /** The list of media content most recently being played. */
    @NonNull
    private final Deque<MediaContent> playedMediaContent;

    /** Saved states that are assigned to the active {@link MediaPlayer}s. */
    @Nullable
    private List<MediaContentState> states = null;

    public MediaPlayerManager(@NonNull Context context, @NonNull PdfConfiguration configuration) {
        // getMaxSupportedInstances needs API 23. Without it, or with multiple instances disabled,
        // only one instance may play.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && configuration.isPlayingMultipleMediaInstancesEnabled()) {
            // Compute the minimum number of instances we can play across all combinations of supported codecs.
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            MediaCodecInfo[] mediaCodecInfoList = mediaCodecList.getCodecInfos();
            // This takes the smallest limit over every codec and type. If no codec reports a type,
            // the value stays Integer.MAX_VALUE.
            int mediaInstances = Integer.MAX_VALUE;
            for (MediaCodecInfo mediaCodecInfo : mediaCodecInfoList) {
                for (String supportedType : mediaCodecInfo.getSupportedTypes()) {
                    MediaCodecInfo.CodecCapabilities caps = mediaCodecInfo.getCapabilitiesForType(supportedType);
                    mediaInstances = Math.min(mediaInstances, caps.getMaxSupportedInstances());
                }
            }
            maxNumberOfMediaInstances = mediaInstances;
        } else {
            maxNumberOfMediaInstances = 1;
        }

        playedMediaContent = new ArrayDeque<>(maxNumberOfMediaInstances);
    }

    /**
     * Players are matched by page index, and the first match in set iteration order wins.
     */
    @Nullable
    private MediaPlayer getMediaPlayerForPageIndex(int pageIndex) {
        for (MediaPlayer mediaPlayer : activeMediaPlayers) {
            if (mediaPlayer != null && mediaPlayer.getPageIndex() == pageIndex) {
                return mediaPlayer;
            }
        }
        return null;
    }

    private void setStatesToMediaPlayers(@Nullable List<MediaContentState> states, @NonNull Set<MediaPlayer> mediaPlayers) {
        // Update all media players with the new state.
        if (states == null) {
            // With no saved states, every player receives an empty list.
            states = new ArrayList<>();
        }

        for (MediaPlayer mediaPlayer : mediaPlayers) {
            // Get all states corresponding to the current player.
            ArrayList<MediaContentState> mediaForPlayer = new ArrayList<>();
            for (MediaContentState state : states) {
                if (state.getAnnotationPageIndex() == mediaPlayer.getPageIndex()) {
                    mediaForPlayer.add(state);
                }
            }

            // Remove the states so we do not assign them to multiple views.
            states.removeAll(mediaForPlayer);

            // Assign all states to the corresponding player.
            mediaPlayer.setState(mediaForPlayer);
        }
    }

    /**
     * Registers media player.
     *
     * @param player A player to be added.
     */
    public void addMediaPlayer(@NonNull MediaPlayer player) {
        player.setOnMediaPlaybackChangeListener(this);
        activeMediaPlayers.add(player);

        // Set the current state to the newly added player and it's associate content.
        Set<MediaPlayer> mediaPlayers = new HashSet<>();
        mediaPlayers.add(player);
        // Only the new player receives matching states; existing players keep theirs.
        setStatesToMediaPlayers(states, mediaPlayers);
    }

    /**
     * @return Returns the states of the played media content that has an active player.
     */
    @NonNull
    public List<MediaContentState> getState() {
        // Loop through all played media content and collect its state if its player is active.
        ArrayList<MediaContentState> playerStateInformation = new ArrayList<>();
        // Iterates oldest played first, and skips content whose page has no registered player.
        for (MediaContent content : playedMediaContent) {
            MediaPlayer mediaPlayer = getMediaPlayerForPageIndex(content.getMediaAnnotation().getPageIndex());
            if (mediaPlayer != null) {
                playerStateInformation.add(new MediaContentState(content.getMediaAnnotation().getPageIndex(),
                        content.getMediaAnnotation().getObjectNumber(),
                        content.isPlaying(),
                        mediaPlayer.getCurrentMediaContentPosition(content)));
            }
        }
        return playerStateInformation;
    }

    @Override
    public void onPause(@NonNull MediaContent mediaContent, int time) {
        mediaContent.setPlaying(false);
    }

    @Override
    public void onPlay(@NonNull MediaContent mediaContent, int time) {
        // This is not a new action, no need to notify listeners about it.
        if (playedMediaContent.contains(mediaContent)) {
            return;
        }

        playedMediaContent.addLast(mediaContent);

        // Check if we have surpassed the maximum number of allowed media instances.
        if (playedMediaContent.size() > maxNumberOfMediaInstances) {
            // Stop the first playing content.
            MediaContent mediaToStop = playedMediaContent.removeFirst();
            MediaPlayer mediaPlayer = getMediaPlayerForPageIndex(mediaToStop.getMediaAnnotation().getPageIndex());
            if (mediaPlayer != null) {
                mediaPlayer.stop(mediaToStop);
            }
        }
        mediaContent.setPlaying(true);
    }

    @Override
    public void onReady(@NonNull MediaContent mediaContent) {
        // Keeping this empty.
    }

    @Override
    public void onStop(@NonNull MediaContent mediaContent) {
        mediaContent.setPlaying(false);
        // Removing stopped content makes a later play count as a new instance again.
        playedMediaContent.remove(mediaContent);
    }

    /**
     * Removes media player.
     *
     * @param player A player to be removed.
     */
    public void removeMediaPlayer(@NonNull MediaPlayer player) {
        // The listener is detached before the player is dropped, so its later playback events no
        // longer reach this manager.
        player.setOnMediaPlaybackChangeListener(null);
        activeMediaPlayers.remove(player);
    }

    /**
     * Sets the new playback state for the media players.
     *
     * @param newStates Media annotation states.
     */
    public void setState(@NonNull List<MediaContentState> newStates) {
        // The caller's list is kept, and setStatesToMediaPlayers consumes entries from it.
        this.states = newStates;
        setStatesToMediaPlayers(states, activeMediaPlayers);
    }
}
