// Stand-in for the sync framework's metadata writes for local changes, on the provider's in-memory metadata.
package com.vmware.sync;

import com.vmware.hvc.providers.ApiSyncProviderBase;
import com.vmware.vsync.data.SyncId;
import com.vmware.vsync.exceptions.SyncException;
import com.vmware.vsync.metadataservices.ItemMetadata;

public class SyncMetadataUtils {
   public static void addMetaData(String serviceId, int hashCode, ApiSyncProviderBase provider) {
      ItemMetadata item = new ItemMetadata(SyncId.generate());
      item.setCustomField("LOCAL_ID", serviceId);
      item.setCustomField("HASHCODE", hashCode);
      provider.getReplicaMetadata().saveItemMetadata(item);
   }

   public static void updateMetaData(String serviceId, int hashCode, ApiSyncProviderBase provider)
         throws SyncException {
      findByLocalId(serviceId, provider).setCustomField("HASHCODE", hashCode);
   }

   public static void deleteMetadata(String serviceId, ApiSyncProviderBase provider) throws SyncException {
      findByLocalId(serviceId, provider).markDeleted();
   }

   private static ItemMetadata findByLocalId(String serviceId, ApiSyncProviderBase provider) throws SyncException {
      ItemMetadata item = provider.getReplicaMetadata().findItemMetadataByLocalId(serviceId);
      if (item == null) {
         throw new SyncException();
      }
      return item;
   }
}
