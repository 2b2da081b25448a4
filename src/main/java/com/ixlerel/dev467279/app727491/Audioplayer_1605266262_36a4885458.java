package com.ixlerel.dev467279.app727491;

/**
 * Player screen. Its track-info callbacks ($16..$19) fill the fields below and show them in the
 * inherited info dialog.
 */
public class Audioplayer_1605266262_36a4885458 extends Audioplayer_1588900126_56b6878a33
{
    String trackInfoError;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoGenre;
    String trackInfoComment;
    String trackInfoLocation;
    boolean trackInfoReady;

    static void access$5100(Audioplayer_1605266262_36a4885458 audioplayer)
    {
        audioplayer.showDetails(audioplayer.trackInfoTitle, audioplayer.trackInfoArtist, audioplayer.trackInfoAlbum,
                audioplayer.trackInfoGenre, audioplayer.trackInfoComment, audioplayer.trackInfoLocation);
    }
}
