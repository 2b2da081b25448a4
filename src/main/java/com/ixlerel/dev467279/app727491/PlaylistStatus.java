/*
 * Covers the loading, expanding and saving phases of a playlist manager, each with a running state
 * and its outcomes.
 */
package com.ixlerel.dev467279.app727491;

/**
 * What a playlist manager is doing or last did. The managers store the name in their shared
 * preferences and send it in the STATUS extra of their broadcasts.
 */
public enum PlaylistStatus
{
	UNKNOWN,
	LOADING,
	FRESH,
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
