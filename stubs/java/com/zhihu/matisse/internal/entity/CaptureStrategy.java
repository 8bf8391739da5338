// Stand-in for Matisse's CaptureStrategy, written for this project: where camera shots would be
// stored and the FileProvider authority that shares them. The system picker offers no camera
// entry, so nothing reads it.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
