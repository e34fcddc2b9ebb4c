// Stand-in for the sync framework's error of a change that could not be applied.
package com.vmware.vsync.exceptions;

public class SyncException extends Exception {
}
