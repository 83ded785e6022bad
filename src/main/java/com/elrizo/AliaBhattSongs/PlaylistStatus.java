/*
 * Values group by phase: LOADING with its outcomes FRESH through CANCELLED_LOADING, EXPANDING with
 * EXPANDED and its error and cancel, and SAVING with SAVED and ERROR_SAVING.
 */
package com.elrizo.AliaBhattSongs;

/**
 * Status of a playlist manager, stored by name in its shared preferences and sent with its
 * broadcasts.
 */
public enum PlaylistStatus {
	/** Nothing stored yet. */
	UNKNOWN,
	LOADING,
	/** Loaded from a file young enough. */
	FRESH,
	/** The file is older than the maximum age, or dated in the future: not loaded. */
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
