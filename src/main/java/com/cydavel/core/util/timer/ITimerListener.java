/*
 * Callback type whose single method, onTimer, takes no arguments and returns nothing.
 */
package com.cydavel.core.util.timer;

public interface ITimerListener {

    void onTimer();
}
