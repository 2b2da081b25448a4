/*
 * A plain holder of four tag strings, each null until set.
 */
package com.ixlerel.dev467279.app727491;

/**
 * Tags of one track as the details callbacks read them.
 */
public class MediaDetails
{
	public String artist;
	public String album;
	public String genre;
	public String track;
}
