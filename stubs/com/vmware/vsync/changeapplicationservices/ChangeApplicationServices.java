// Stand-in for the sync framework's change applier; the replication protocol it drives is not rebuilt.
package com.vmware.vsync.changeapplicationservices;

public class ChangeApplicationServices {
}
