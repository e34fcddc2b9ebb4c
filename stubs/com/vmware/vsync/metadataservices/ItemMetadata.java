// Stand-in for the sync framework's metadata of one synced item: global id, custom fields, deleted flag.
package com.vmware.vsync.metadataservices;

import com.vmware.vsync.data.SyncId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ItemMetadata {
   private final SyncId globalId;
   private final Map<String, Object> customFields = new ConcurrentHashMap<>();
   private volatile boolean isDeleted;

   public ItemMetadata(SyncId globalId) { this.globalId = globalId; }
   public SyncId getGlobalId() { return globalId; }
   public Object getCustomField(String name) { return customFields.get(name); }
   public void setCustomField(String name, Object value) { customFields.put(name, value); }
   public boolean getIsDeleted() { return isDeleted; }
   public void markDeleted() { isDeleted = true; }
   public void resurrectDeletedItem() { isDeleted = false; }
}
