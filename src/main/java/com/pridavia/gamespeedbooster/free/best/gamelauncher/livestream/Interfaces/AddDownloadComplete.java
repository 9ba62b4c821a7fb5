/*
 * Single no-argument callback; RecyclerviewAdManager stores one such listener.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces;

public interface AddDownloadComplete {
    public void addownloadcompleted();
}
