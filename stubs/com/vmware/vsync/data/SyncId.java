// Stand-in for the sync framework's global id of a synced item.
package com.vmware.vsync.data;

import java.util.UUID;

public record SyncId(UUID uuid) {
   public static SyncId generate() { return new SyncId(UUID.randomUUID()); }
}
