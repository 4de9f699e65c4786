package com.selnevik.event;

import android.content.res.Resources;

/**
 * Size of the video the native player decodes, with the frame interval and the play time.
 * getTranW()/getTranH() give the size the frame takes when shown across the screen width,
 * keeping its aspect ratio.
 */
public class VideoSizeEvent {
	private int intervalTime;
	private int w;
	private int h;
	private int playtime;

	public VideoSizeEvent(int intervalTime, int width, int height, int playtime) {
		this.intervalTime = intervalTime;
		this.w = width;
		this.h = height;
		this.playtime = playtime;
	}

	public int getIntervalTime() {
		return intervalTime;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	public int getPlaytime() {
		return playtime;
	}

	public int getTranW() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public int getTranH() {
		if (w <= 0)
			return 0;
		return getTranW() * h / w;
	}
}
