package com.selnevik.event;

/**
 * Player state of the native library: buffering 0 = playing, 1 = buffering, 2 = stopped, 10 = list refreshed.
 */
public class PlayerEvent {
	private int buffering;

	public PlayerEvent(int buffering) {
		this.buffering = buffering;
	}

	public int getBuffering() {
		return buffering;
	}
}
