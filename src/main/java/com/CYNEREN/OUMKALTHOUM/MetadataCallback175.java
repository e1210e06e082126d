package com.CYNEREN.OUMKALTHOUM;

/**
 * Receives a live stream's metadata for Audio121175's track info; codes -3 and -1 mark the
 * stream's location as one with no status page, so it is not asked again.
 */
final class MetadataCallback175 implements PlaybackListener3 {
    final Audio121175 activity;
    final AudioItem item;

    MetadataCallback175(Audio121175 audio1175, AudioItem item) {
        activity = audio1175;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        activity.postTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String location, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            activity.lastBadM121175 = location;
        }
    }
}
