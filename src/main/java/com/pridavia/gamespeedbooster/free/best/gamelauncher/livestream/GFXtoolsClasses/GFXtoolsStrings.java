package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.GFXtoolsClasses;

public class GFXtoolsStrings {
    private static final String[] blankOne = {""};
    private static final String[] blankFive = {"", "", "", "", ""};
}
