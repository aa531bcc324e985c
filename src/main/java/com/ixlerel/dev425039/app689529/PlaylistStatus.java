/*
 * Stages of loading, expanding and saving a playlist; each operation has its own error and cancel
 * outcome.
 */
package com.ixlerel.dev425039.app689529;

// Stage of a PlaylistManager's work; the names are stored in preferences and sent with its broadcasts
public enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
