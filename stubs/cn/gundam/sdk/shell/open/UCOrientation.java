// Stand-in for the game platform's SDK: the screen orientation that the game runs in.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    LANDSCAPE
}
