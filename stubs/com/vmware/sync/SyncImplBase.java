// Stand-in for the sync framework's gRPC sync service base; it serves no replication methods.
package com.vmware.sync;

import com.vmware.hvc.providers.ApiSyncProviderBase;
import com.vmware.vsync.data.SyncId;

import io.grpc.BindableService;
import io.grpc.ServerServiceDefinition;

import java.net.URI;
import java.util.Map;

public abstract class SyncImplBase implements BindableService {
   protected ApiSyncProviderBase local;
   protected ProxyProviderWithCachedData remote;
   private String keyStore;

   public void setKeyStore(String keyStore) { this.keyStore = keyStore; }
   public String getKeyStore() { return keyStore; }

   protected abstract void createRemoteProxyProvider(String replicaId, URI url) throws Exception;
   protected abstract void createRemoteProxyProvider(String replicaId, URI url, Map<SyncId, Object> cachedData)
         throws Exception;
   public abstract String getSubscribableTableName();
   public abstract String getItemTableName() throws Exception;
   public abstract String getReplicaTableName() throws Exception;
   public abstract ApiSyncProviderBase getLocalProvider() throws Exception;
   public abstract void initLocalProvider() throws Exception;

   @Override
   public ServerServiceDefinition bindService() { return ServerServiceDefinition.builder(getClass().getName()).build(); }
}
