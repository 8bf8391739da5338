// Stand-in for Matisse's ImageEngine, written for this project. The system picker draws its own
// thumbnails, so no loading method is called here; the type only lets the app pass an engine.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
