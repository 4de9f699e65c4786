package com.selnevik.event;

/**
 * The shares of a device changed.
 */
public class ViewUpdateShareDevice {
}
