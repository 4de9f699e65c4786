package com.selnevik.event;

/**
 * The cloud token has been fetched again; LoginActivity retries the user login.
 */
public class LoginUserEvent {
}
