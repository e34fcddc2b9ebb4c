// Stand-in for the sync framework's change of one item.
package com.vmware.vsync.data;

public class ItemChange {
   private final SyncId itemId;

   public ItemChange(SyncId itemId) { this.itemId = itemId; }
   public SyncId getItemId() { return itemId; }
}
