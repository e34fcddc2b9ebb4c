// Stand-in for the sync framework's proxy to a remote replica: it holds what it is given and opens no connection.
package com.vmware.sync;

import com.vmware.vsync.data.SyncId;

import java.net.URI;
import java.util.Map;

public class ProxyProviderWithCachedData {
   private final String replicaId;
   private final URI url;
   private final String serviceType;
   private final Map<SyncId, Object> cachedData;
   private final String keyStore;

   public ProxyProviderWithCachedData(String replicaId, URI url, String serviceType, Map<SyncId, Object> cachedData,
         String keyStore) {
      this.replicaId = replicaId;
      this.url = url;
      this.serviceType = serviceType;
      this.cachedData = cachedData;
      this.keyStore = keyStore;
   }

   public String getReplicaId() { return replicaId; }
   public URI getUrl() { return url; }
   public String getServiceType() { return serviceType; }
   public Map<SyncId, Object> getCachedData() { return cachedData; }
   public String getKeyStore() { return keyStore; }
}
