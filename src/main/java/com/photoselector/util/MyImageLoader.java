/*
 * Subclasses the Universal Image Loader's ImageLoader without adding or overriding anything.
 */
package com.photoselector.util;

import com.nostra13.universalimageloader.core.ImageLoader;

public class MyImageLoader extends ImageLoader {
}
