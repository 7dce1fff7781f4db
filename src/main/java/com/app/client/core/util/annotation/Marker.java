package com.app.client.core.util.annotation;

/**
 * Marks a class of name tables.
 */
public @interface Marker {
}
