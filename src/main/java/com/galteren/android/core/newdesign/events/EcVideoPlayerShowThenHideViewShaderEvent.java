package com.galteren.android.core.newdesign.events;

/**
 * Flash the view shader over the video.
 */
public class EcVideoPlayerShowThenHideViewShaderEvent {
}
