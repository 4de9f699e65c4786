package com.selnevik.event;

/**
 * One minute has passed (ACTION_TIME_TICK).
 */
public class UpdateTimeEvent {
}
