/*
 * The app's own player view, not an ExoPlayer class. It shows the player's video on a SurfaceView
 * with an HD/SD switch and a share button over it.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.gms.ads.InterstitialAd;

public class VideoPlayerView extends FrameLayout implements View.OnClickListener {

    /**
     * Called when the share button is tapped.
     */
    public interface OnShareButtonClickedListener {
        void onShareButtonClicked();
    }

    private final SurfaceView surfaceView;
    private final Button hdButton;
    private final Button shareButton;

    private SimpleExoPlayer player;
    private DataSource.Factory mediaDataSourceFactory;
    private String sdSource;
    private String hdSource;
    private String videoId;
    private String parentId;
    private InterstitialAd adReference;
    private OnShareButtonClickedListener shareListener;
    private boolean playingHd;
    private boolean live;

    // Shows the loaded interstitial when the video has played to its end.
    private final Player.Listener endListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_ENDED && adReference != null && adReference.isLoaded()) {
                adReference.show();
            }
        }
    };

    public VideoPlayerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);

        surfaceView = new SurfaceView(context);
        surfaceView.setOnClickListener(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout controls = new LinearLayout(context);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        hdButton = createButton(context, "HD");
        // The HD button appears once an HD url is known.
        hdButton.setVisibility(GONE);
        shareButton = createButton(context, "Share");
        controls.addView(hdButton);
        controls.addView(shareButton);
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    private Button createButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // Dark translucent background, so the light text reads over the black frame.
        button.setBackgroundColor(Color.parseColor("#99000000"));
        button.setOnClickListener(this);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == shareButton) {
            if (shareListener != null) {
                shareListener.onShareButtonClicked();
            }
        } else if (v == hdButton) {
            switchSource();
        } else if (player != null) {
            // Tapping the video pauses or resumes it.
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    /**
     * Prepares the player with the other url (HD when SD plays, SD when HD plays) and goes on
     * from the position it had.
     */
    private void switchSource() {
        String url = playingHd ? sdSource : hdSource;
        if (player == null || mediaDataSourceFactory == null || url == null) {
            return;
        }
        long position = player.getCurrentPosition();
        MediaSource source = new ProgressiveMediaSource.Factory(mediaDataSourceFactory,
                new DefaultExtractorsFactory()).createMediaSource(Uri.parse(url));
        player.prepare(source);
        player.seekTo(position);
        setPlayingHd(!playingHd);
    }

    // While HD plays the HD button is highlighted (yellow text, selected state).
    private void setPlayingHd(boolean hd) {
        playingHd = hd;
        hdButton.setSelected(hd);
        hdButton.setTextColor(hd ? Color.YELLOW : Color.WHITE);
    }

    /**
     * Shows and controls the given player; a new player starts on the SD url.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player != null) {
            this.player.removeListener(endListener);
            this.player.clearVideoSurfaceView(surfaceView);
        }
        this.player = player;
        setPlayingHd(false);
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
            player.addListener(endListener);
        }
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setMediaDataSourceFactory(DataSource.Factory mediaDataSourceFactory) {
        this.mediaDataSourceFactory = mediaDataSourceFactory;
    }

    public void setSDSource(String sdSource) {
        this.sdSource = sdSource;
    }

    /**
     * Keeps the HD url and shows the HD button, except for live videos.
     */
    public void setHDSource(String hdSource) {
        this.hdSource = hdSource;
        if (!live) {
            hdButton.setVisibility(VISIBLE);
        }
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * The interstitial to show when the video ends; null for none.
     */
    public void setAdReference(InterstitialAd adReference) {
        this.adReference = adReference;
    }

    public void setOnShareButtonClickedListener(OnShareButtonClickedListener listener) {
        this.shareListener = listener;
    }

    /**
     * Switches the view to live: a live stream has no HD source, so the HD button stays hidden.
     */
    public void setLive() {
        live = true;
        hdButton.setVisibility(GONE);
    }
}
