/*
 * Stand-in for Instabug's InstabugInvocationEvent (com.instabug.library.invocation). Only the
 * constants the app uses.
 */
package com.instabug.library.invocation;

public enum InstabugInvocationEvent {
    SHAKE,
    TWO_FINGER_SWIPE_LEFT
}
