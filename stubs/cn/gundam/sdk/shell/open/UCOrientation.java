/* Stand-in for the 9Game SDK (no registry serves it): only the members this channel calls. */
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
    PORTRAIT
}
