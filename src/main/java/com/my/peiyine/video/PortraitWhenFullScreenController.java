/*
 * A standard video controller that stays in portrait: entering full screen asks for portrait, and
 * sensor turns to landscape are ignored.
 */
package com.my.peiyine.video;

import android.content.Context;
import android.content.pm.ActivityInfo;

import androidx.annotation.NonNull;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Standard controller for the portrait sample videos: full screen keeps the screen upright instead
 * of turning it to landscape.
 */
public class PortraitWhenFullScreenController extends StandardVideoController {

    public PortraitWhenFullScreenController(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        // The parent handles the state first, then the activity is asked for portrait. mActivity
        // can be null, hence the check.
        if (playerState == VideoView.PLAYER_FULL_SCREEN && mActivity != null) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onOrientationLandscape(android.app.Activity activity) {
        // Turning the phone does not rotate a portrait video.
    }

    /**
     * Left empty like the landscape case, so an upside-down landscape turn also does nothing.
     */
    @Override
    protected void onOrientationReverseLandscape(android.app.Activity activity) {
    }
}
