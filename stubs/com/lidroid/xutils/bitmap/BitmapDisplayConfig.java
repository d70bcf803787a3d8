/* Stand-in for xUtils 2's BitmapDisplayConfig (no registry serves xUtils): handed to the load callback. */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
