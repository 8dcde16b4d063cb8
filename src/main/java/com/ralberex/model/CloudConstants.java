package com.ralberex.model;

/**
 * Marker for classes that talk to the Ralberex server (the URLs are written at each call).
 */
public interface CloudConstants {
}
