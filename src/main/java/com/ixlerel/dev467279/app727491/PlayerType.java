/*
 * The player kinds read from preferences; STREAM is the only one.
 */
package com.ixlerel.dev467279.app727491;

/**
 * How the player plays its tracks.
 */
public enum PlayerType {
    STREAM
}
