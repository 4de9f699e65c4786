package com.selnevik.event;

/**
 * The online state of a device changed; lists redraw.
 */
public class ViewUpdatePageEvent {
}
