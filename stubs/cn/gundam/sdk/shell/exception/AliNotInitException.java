// Stand-in for the game platform's SDK: a call was made before a successful init.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
