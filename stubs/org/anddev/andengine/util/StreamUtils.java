package org.anddev.andengine.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for the 2D engine's stream helpers: a quiet close that accepts null.
 */
public class StreamUtils {
	public static void close(final Closeable pCloseable) {
		if (pCloseable != null) {
			try {
				pCloseable.close();
			} catch (final IOException e) {
				Debug.e(e);
			}
		}
	}
}
