/*
 * One-method callback, implemented by each screen's details callback class.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Receives the tags of one track; null when there are none.
 */
public interface DetailsCallback
{
	void onDetails( MediaDetails details );
}
