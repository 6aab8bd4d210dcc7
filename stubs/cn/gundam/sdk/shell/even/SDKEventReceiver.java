// Stand-in for the game platform's SDK: a receiver of its events. Its methods marked with
// @Subscribe get the events that they name.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
