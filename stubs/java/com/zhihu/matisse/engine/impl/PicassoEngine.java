// Stand-in for Matisse's PicassoEngine, written for this project (see ImageEngine: the system
// picker loads its own thumbnails).
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class PicassoEngine implements ImageEngine {
}
