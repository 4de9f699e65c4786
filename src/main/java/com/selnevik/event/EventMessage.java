package com.selnevik.event;

/**
 * Base type of the bus events; subscribers use onEvent(EventMessage) so that registration finds a handler method.
 */
public class EventMessage {
}
