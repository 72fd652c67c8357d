/*
 * A Stack whose add leaves it unchanged and returns false when an equal element is already
 * present, otherwise adding as Stack does.
 */
package com.weltatia.mywheel.ui.login;

import java.util.Stack;

public class SpBackStack<T> extends Stack<T> {

    @Override
    public synchronized boolean add(T object) {
        // contains compares with equals and scans the whole stack, and the method is synchronized
        // like the other Stack methods.
        if (contains(object)) {
            return false;
        } else {
            return super.add(object);
        }
    }
}
