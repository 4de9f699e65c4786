package com.selnevik.event;

/**
 * The user's head icon changed.
 */
public class ViewUpdateHeadIconEvent {
}
