package com.CYNEREN.OUMKALTHOUM;

/**
 * Metadata callback bound to one item of Audio121174; resolved metadata is passed on through
 * deliverTrackInfo.
 */
final class PlaybackErrorListener implements PlaybackListener3 {
    final Audio121174 activity;
    final AudioItem item;

    PlaybackErrorListener(Audio121174 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public void onMetadata(StreamMetadata metadata) {
        Audio121174.deliverTrackInfo(this.activity, this.item, metadata);
    }

    @Override
    public void onError(String url, int terminationCode) {
        StringBuilder sb = new StringBuilder();
        sb.append("onError: ");
        sb.append(terminationCode);
        sb.append(" for: ");
        sb.append(url);
        // Only codes -1 and -3 record the URL in lastHtml; every other code is ignored.
        switch (terminationCode) {
            case -3:
            case -1:
                this.activity.lastHtml = url;
                return;
            default:
                return;
        }
    }
}
