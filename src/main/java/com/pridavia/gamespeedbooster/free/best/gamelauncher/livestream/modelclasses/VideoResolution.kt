package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses

/**
 * Capture size and bitrate (kbps) for recording and streaming; filled by
 * StreamingConst.getVideoResolution from the resolution setting, 0 until set.
 */
class VideoResolution {
    var width: Int = 0
    var height: Int = 0
    /**
     * In kbps, e.g. 4000 is 4 Mbps.
     */
    var bitrate: Int = 0
}
