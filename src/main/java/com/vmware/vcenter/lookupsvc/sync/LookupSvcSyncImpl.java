/*
 * Configures the lookup-service form of the SyncImplBase sync engine. It names the tables for
 * replicas, synced items and subscriptions, selects the machine key store, and builds the proxy
 * for a remote replica and the local provider. setServiceRegistrationAdapter must be called before
 * initLocalProvider, which passes the adapter to the new LookupSvcSyncProvider and rejects a null
 * one. The inherited remote and local fields hold what these methods create.
 */
package com.vmware.vcenter.lookupsvc.sync;

import com.vmware.hvc.providers.ProviderConstants;
import com.vmware.sync.Constants;
import com.vmware.sync.ProxyProviderWithCachedData;
import com.vmware.sync.SyncImplBase;
import com.vmware.vim.lookup.sync.adapter.ServiceRegistrationAdapter;
import com.vmware.vim.lookup.util.ValidateUtil;
import com.vmware.vsync.data.SyncId;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LookupSvcSyncImpl extends SyncImplBase {
   private static final Log logger = LogFactory.getLog(LookupSvcSyncImpl.class);
   public final static String REPLICA_TABLE_NAME = "lookupsvc_sync_replica";
   public final static String ITEM_TABLE_NAME = "lookupsvc_sync_item";
   public final static String SUBSCRIBABLE_TABLE_NAME = "lookupsvc_subscriptions";
   private final static String MACHINE_KEYSTORE_NAME = "machine";
   private LookupSvcSyncProvider syncProvider;
   private ServiceRegistrationAdapter serviceRegistrationAdapter;
   
   public LookupSvcSyncImpl() throws Exception {
      super();
      // Set in the constructor so the key store is in place before a remote proxy reads it through
      // getKeyStore.
      setKeyStore(MACHINE_KEYSTORE_NAME);
   }

   @Override
   protected void createRemoteProxyProvider(String replicaId, URI url) throws Exception {
      // Without cached data the proxy gets null for the cache map; otherwise it is built like the
      // overload below.
      remote = new ProxyProviderWithCachedData(replicaId, url, Constants.LS_ENVOY_SERVICE_TYPE, null, getKeyStore());
   }

   @Override
   protected void createRemoteProxyProvider(String replicaId, URI url, Map<SyncId,Object> cachedData) throws Exception {
      remote = new ProxyProviderWithCachedData(replicaId, url, Constants.LS_ENVOY_SERVICE_TYPE, cachedData, getKeyStore());
   }

   @Override
   public String getSubscribableTableName() {
      return SUBSCRIBABLE_TABLE_NAME;
   }

   @Override
   public String getItemTableName() throws Exception {
      return ITEM_TABLE_NAME;
   }

   @Override
   public String getReplicaTableName() throws Exception {
      return REPLICA_TABLE_NAME;
   }

   @Override
   public LookupSvcSyncProvider getLocalProvider() throws Exception {
      // The cast holds once initLocalProvider has stored a LookupSvcSyncProvider in local.
      return (LookupSvcSyncProvider)local;    
   }

   @Override
   public void initLocalProvider() throws Exception {
      logger.info("Start initLocalProvider.");

      // The same constants back both this map and the getters, so the provider uses the tables
      // this class reports.
      Map<String, Object> map = new HashMap<String, Object>();
      map.put(ProviderConstants.replicaTableNameKey, REPLICA_TABLE_NAME);
      map.put(ProviderConstants.itemTableNameKey, ITEM_TABLE_NAME);
      map.put(ProviderConstants.subscribableTableNameKey, SUBSCRIBABLE_TABLE_NAME);

      logger.info("Instantiate syncProvider");
      LookupSvcSyncProvider syncProvider = new LookupSvcSyncProvider(map);
      syncProvider.setKeyStore(MACHINE_KEYSTORE_NAME);      
      // The adapter is checked before local is assigned, so on failure the previous local provider
      // stays in place.
      ValidateUtil.validateNotNull(serviceRegistrationAdapter, "serviceRegistrationAdapter");
      syncProvider.setServiceRegistrationAdapter(serviceRegistrationAdapter);

      
      local = syncProvider;
      logger.info("Finished initLocalProvider.");
   }
   
   public ServiceRegistrationAdapter getServiceRegistrationAdapter() {
      return serviceRegistrationAdapter;
   }

   public void setServiceRegistrationAdapter(ServiceRegistrationAdapter serviceRegistrationAdapter) {
      this.serviceRegistrationAdapter = serviceRegistrationAdapter;
   }
}
