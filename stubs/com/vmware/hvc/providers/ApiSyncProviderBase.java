// Stand-in for the sync framework's local provider base; its item metadata is kept in memory, not in the tables.
package com.vmware.hvc.providers;

import com.vmware.vsync.changeapplicationservices.ChangeApplicationContext;
import com.vmware.vsync.changeapplicationservices.ChangeApplicationServices;
import com.vmware.vsync.data.ItemChange;
import com.vmware.vsync.data.SyncId;
import com.vmware.vsync.exceptions.SyncException;
import com.vmware.vsync.metadataservices.ItemMetadata;
import com.vmware.vsync.metadataservices.ReplicaMetadata;

import java.util.Map;

public abstract class ApiSyncProviderBase {
   public static class Status {
      private final boolean duplicate;
      private final String dataId;
      private final int hashcodeOfData;

      public Status(ApiSyncProviderBase provider, boolean duplicate, String dataId, int hashcodeOfData) {
         this.duplicate = duplicate;
         this.dataId = dataId;
         this.hashcodeOfData = hashcodeOfData;
      }

      public boolean isDuplicate() { return duplicate; }
      public String getDataId() { return dataId; }
      public int getHashcodeOfData() { return hashcodeOfData; }
   }

   protected final ReplicaMetadata replicaMetadata = new ReplicaMetadata();
   private String keyStore;

   public ApiSyncProviderBase(Map<String, Object> tableNames) throws Exception {
   }

   public void setKeyStore(String keyStore) { this.keyStore = keyStore; }
   public ReplicaMetadata getReplicaMetadata() { return replicaMetadata; }

   public abstract Object getObjectFromId(SyncId syncId, String dataId) throws Exception;
   protected abstract Status addData(Object data) throws SyncException;
   protected abstract Status updateData(Object data) throws SyncException;
   protected abstract void deleteData(String dataId) throws SyncException;
   public abstract void delete(String domainId) throws SyncException;
   public abstract Map<String, Integer> enumerateItems() throws Exception;
   protected abstract void conflictHandlerSourceWins(ItemChange sourceChange, ChangeApplicationContext context,
         ItemChange itemAtDestination, ChangeApplicationServices changeApplier) throws Exception;

   protected void updateMetadata(ItemChange itemAtDestination, ItemChange sourceChange, ItemMetadata item,
         ChangeApplicationServices changeApplier) {
      replicaMetadata.saveItemMetadata(item);
   }
}
