/*
 * Holds the storefront page HTML from the backend.
 */
package io.valralor.android.dev.models.strorefront;

/**
 * getWebStorefront result.
 */
public class EntityWebStorefront {
    public String html;
}
