/*
 * Declares three callbacks for an implementer: a click on the last item, a sliding position given
 * as an int, and a signal for the last slide.
 */
package com.cydavel.core.widget.guide;

public interface CallBack {
    void onClickLastListener();

    void callSlidingPosition(int position);

    void callSlidingLast();
}
