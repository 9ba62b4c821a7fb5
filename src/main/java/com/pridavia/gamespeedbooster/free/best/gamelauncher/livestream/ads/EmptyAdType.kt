/*
 * Declares EmptyAdType, a class with no members and no behavior.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads

class EmptyAdType
