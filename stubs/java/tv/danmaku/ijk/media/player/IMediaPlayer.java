package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the ijkplayer player interface (served by no registry): only the listener that the
 * video view sets.
 */
public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
