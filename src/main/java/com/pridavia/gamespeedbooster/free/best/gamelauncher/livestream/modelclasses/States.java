package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses;

/**
 * Four screen states, with no behaviour attached to any of them.
 */
public enum States {
    LOCKED,
    UNLOCKING,
    UNLOCKED,
    FLOATINGACTIVITY
}
