/*
 * A stand-in for ExoPlayer's old ExtractorMediaSource, which ExoPlayer 2.14.2 no longer has. Its
 * Factory only hands on to ExoPlayer 2.14.2's ProgressiveMediaSource.Factory.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource {

    private ExtractorMediaSource() {
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public MediaSource createMediaSource(Uri uri) {
            return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
    }
}
