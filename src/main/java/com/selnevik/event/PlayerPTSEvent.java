package com.selnevik.event;

/**
 * Presentation time of the frame shown during SD-card playback.
 */
public class PlayerPTSEvent {
	private int ptm;

	public PlayerPTSEvent(int ptm) {
		this.ptm = ptm;
	}

	public int getPtm() {
		return ptm;
	}
}
