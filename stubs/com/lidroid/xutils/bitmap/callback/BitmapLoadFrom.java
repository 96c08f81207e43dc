package com.lidroid.xutils.bitmap.callback;

/** Stand-in for xUtils' image source marker: where a displayed bitmap came from. */
public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
