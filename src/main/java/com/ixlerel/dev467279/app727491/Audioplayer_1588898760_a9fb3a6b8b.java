package com.ixlerel.dev467279.app727491;

/**
 * Player screen. Its track-info callbacks ($16..$19) fill the fields below and show them in the
 * inherited info dialog.
 */
public class Audioplayer_1588898760_a9fb3a6b8b extends Audioplayer_1588900126_56b6878a33 {
    String lastErrorMessage;
    String dialogTitle;
    String dialogArtist;
    String dialogAlbum;
    String dialogGenre;
    String dialogComment;
    String dialogLocation;
    boolean showingDetails;

    static void access$5100(Audioplayer_1588898760_a9fb3a6b8b activity) {
        activity.showDetails(activity.dialogTitle, activity.dialogArtist, activity.dialogAlbum,
                activity.dialogGenre, activity.dialogComment, activity.dialogLocation);
    }
}
