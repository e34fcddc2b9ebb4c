// Stand-in for the sync framework's metadata store of a replica, kept in memory.
package com.vmware.vsync.metadataservices;

import com.vmware.vsync.data.SyncId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReplicaMetadata {
   private final Map<SyncId, ItemMetadata> items = new ConcurrentHashMap<>();

   public ItemMetadata findItemMetadataById(SyncId id) { return items.get(id); }
   public void saveItemMetadata(ItemMetadata item) { items.put(item.getGlobalId(), item); }

   public ItemMetadata findItemMetadataByLocalId(String localId) {
      return items.values().stream()
            .filter(item -> localId.equals(item.getCustomField("LOCAL_ID")))
            .findFirst().orElse(null);
   }
}
