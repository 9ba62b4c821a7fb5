/*
 * Names three kinds of destination: wall, page and group.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses

enum class StreamToType {
  WALL, PAGE, GROUP
}
