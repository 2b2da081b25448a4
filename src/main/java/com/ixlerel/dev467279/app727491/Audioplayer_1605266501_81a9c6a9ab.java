package com.ixlerel.dev467279.app727491;

/**
 * Player screen. Its track-info callbacks ($16..$19) fill the inherited info fields and show them in
 * the inherited info dialog.
 */
public class Audioplayer_1605266501_81a9c6a9ab extends Audioplayer_1588900126_56b6878a33 {
    String lastFailedCall;
    boolean trackInfoLoaded;
}
