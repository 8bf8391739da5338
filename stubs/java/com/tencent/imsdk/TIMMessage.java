// Stand-in for the Tencent IM SDK's TIMMessage, written for this project: a list of elements; the
// sender and time are set by StandInService when the message is sent or delivered.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    String sender;
    long seq;
    long timestamp;

    /** 0 when added, 1 for a null element. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public int getElementCount() {
        return elements.size();
    }

    /** The sender's id; "" until the message is sent. */
    public String getSender() {
        return sender == null ? "" : sender;
    }

    /** True for a message not yet sent or sent by the logged-in user. */
    public boolean isSelf() {
        return sender == null || sender.equals(StandInService.loginUser());
    }

    /** Seconds since the epoch when the message was sent, 0 before. */
    public long timestamp() {
        return timestamp;
    }
}
