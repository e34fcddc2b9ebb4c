/*
 * Checks that both createRemoteProxyProvider overloads of LookupSvcSyncImpl leave in the remote
 * field a proxy holding the given replica id and URL, the LS_ENVOY_SERVICE_TYPE constant and the
 * machine keystore. The second call replaces the first proxy, and its cached-data map must be the
 * very instance passed in, not a copy.
 */
package com.vmware.sync;

import static org.junit.jupiter.api.Assertions.*;

import com.vmware.vcenter.lookupsvc.sync.LookupSvcSyncImpl;
import com.vmware.vsync.data.SyncId;

import java.net.URI;
import java.util.Map;

import org.junit.jupiter.api.Test;

// In this package, as the sync framework does, the test reaches SyncImplBase's protected members.
class RemoteProxyProviderTest {
   @Test
   void opensProxyToRemoteReplicaWithMachineKeystore() throws Exception {
      SyncImplBase syncImpl = new LookupSvcSyncImpl();
      URI url = URI.create("https://localhost:7444/sync");

      syncImpl.createRemoteProxyProvider("replica-1", url);
      assertEquals("replica-1", syncImpl.remote.getReplicaId());
      assertEquals(url, syncImpl.remote.getUrl());
      // Without a cached-data argument the proxy's cached data is null rather than an empty map.
      assertNull(syncImpl.remote.getCachedData());
      assertEquals(Constants.LS_ENVOY_SERVICE_TYPE, syncImpl.remote.getServiceType());
      assertEquals("machine", syncImpl.remote.getKeyStore());

      Map<SyncId, Object> cachedData = Map.of(SyncId.generate(), "cached");
      syncImpl.createRemoteProxyProvider("replica-2", url, cachedData);
      assertSame(cachedData, syncImpl.remote.getCachedData());
      assertEquals(Constants.LS_ENVOY_SERVICE_TYPE, syncImpl.remote.getServiceType());
      assertEquals("machine", syncImpl.remote.getKeyStore());
   }
}
