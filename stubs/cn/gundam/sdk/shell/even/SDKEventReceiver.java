/* Stand-in for the 9Game SDK (no registry serves it): only the members this channel calls. */
package cn.gundam.sdk.shell.even;

/** Its methods marked with @Subscribe(event = N) receive event N. */
public abstract class SDKEventReceiver {
}
