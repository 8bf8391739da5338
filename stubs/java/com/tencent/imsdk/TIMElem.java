// Stand-in for the Tencent IM SDK's TIMElem, written for this project: the common supertype of the
// message elements (TIMTextElem, TIMCustomElem).
package com.tencent.imsdk;

public abstract class TIMElem {
}
