// Stand-in for pedroSG94 rtplibrary's RTMP callback interface (net.ossrs.rtmp.ConnectCheckerRtmp); the library
// is not served here. RtmpDisplay reports its connection events through it, on the main looper.
package net.ossrs.rtmp;

public interface ConnectCheckerRtmp {
    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(String reason);

    void onDisconnectRtmp();

    void onAuthErrorRtmp();

    void onAuthSuccessRtmp();
}
