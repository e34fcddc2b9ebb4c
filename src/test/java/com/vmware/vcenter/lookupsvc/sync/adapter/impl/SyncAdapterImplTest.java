/*
 * Boots the sync module through LookupServiceLauncher, which loads lookupsvc-sync-context.xml into
 * a Spring context with an in-memory registration store, and checks the resulting wiring. The
 * tests expect the sync impl to share the launcher's store and the gRPC port to listen. They also
 * expect a zero port to be refused, the subscription bean to exist only when the HybridVC_SyncaaS
 * property is true, and the SyncAdapter to record local store changes as item metadata.
 */
package com.vmware.vcenter.lookupsvc.sync.adapter.impl;

import static com.vmware.vcenter.lookupsvc.sync.LookupSvcSyncProviderTest.registration;
import static org.junit.jupiter.api.Assertions.*;

import com.vmware.sync.subscribe.SubscribableImpl;
import com.vmware.vcenter.lookupsvc.impl.LookupServiceUtil;
import com.vmware.vcenter.lookupsvc.sync.LookupSvcSyncImpl;
import com.vmware.vim.lookup.host.LookupServiceLauncher;
import com.vmware.vim.lookup.sync.adapter.ServiceRegistrationAdapter;
import com.vmware.vim.lookup.sync.adapter.ServiceRegistrationDataItem;
import com.vmware.vim.lookup.sync.adapter.SyncAdapter;
import com.vmware.vsync.metadataservices.ItemMetadata;
import com.vmware.vsync.metadataservices.ReplicaMetadata;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.GenericXmlApplicationContext;

class SyncAdapterImplTest {
   /**
    * The feature switch is read from this system property, so clearing it keeps later tests from
    * starting with the feature on.
    */
   @AfterEach
   void clearFeature() {
      System.clearProperty("HybridVC_SyncaaS");
   }

   /**
    * Binding port 0 lets the operating system pick a free port; the socket is closed so the sync
    * server can bind that number, passed on through lookupsvc.sync.port.
    */
   private static GenericXmlApplicationContext startOnFreePort() throws Exception {
      try (ServerSocket socket = new ServerSocket(0)) {
         System.setProperty("lookupsvc.sync.port", String.valueOf(socket.getLocalPort()));
      }
      return LookupServiceLauncher.start();
   }

   private static void assertListening() throws Exception {
      // Reads back the port that startOnFreePort stored, so it must run after that call; a refused
      // connection throws instead of failing the assertion.
      try (Socket socket = new Socket("localhost", Integer.getInteger("lookupsvc.sync.port"))) {
         assertTrue(socket.isConnected());
      }
   }

   @Test
   void startsSyncServerWithTheHostStore() throws Exception {
      GenericXmlApplicationContext context = startOnFreePort();

      assertSame(context.getBean("serviceRegistrationAdapter"),
            context.getBean(LookupSvcSyncImpl.class).getLocalProvider().getServiceRegistrationAdapter());
      // With the feature property unset, no SubscribableImpl bean is defined.
      assertNull(context.getBeanProvider(SubscribableImpl.class).getIfAvailable());
      assertListening();
   }

   @Test
   void startRefusesPortZeroAndAMissingStore() {
      System.setProperty("lookupsvc.sync.port", "0");
      // The zero check runs during context refresh, so Spring wraps the IllegalArgumentException
      // from validateCondition; getMostSpecificCause returns the original message.
      BeanCreationException e = assertThrows(BeanCreationException.class, LookupServiceLauncher::start);
      assertEquals("Required condition is false: syncPort is non-zero value.", e.getMostSpecificCause().getMessage());

      // A sync impl with no registration adapter set must fail in initLocalProvider.
      assertThrows(IllegalArgumentException.class, () -> new LookupSvcSyncImpl().initLocalProvider());
   }

   @Test
   void servesSubscribableWhenFeatureIsOn() throws Exception {
      System.setProperty("HybridVC_SyncaaS", "true");
      GenericXmlApplicationContext context = startOnFreePort();

      assertEquals("lookupsvc_subscriptions", context.getBean("subscribable", SubscribableImpl.class).getTableName());
      assertListening();
   }

   @Test
   void recordsLocalRegistrationChangesAsMetadata() throws Exception {
      GenericXmlApplicationContext context = startOnFreePort();
      ServiceRegistrationAdapter store = context.getBean(ServiceRegistrationAdapter.class);
      SyncAdapter syncAdapter = context.getBean(SyncAdapter.class);
      // All three beans come from one context, so metadata the adapter writes lands in this
      // provider's replica metadata.
      ReplicaMetadata metadata = context.getBean(LookupSvcSyncImpl.class).getLocalProvider().getReplicaMetadata();

      ServiceRegistrationDataItem added = registration("svc-1", "dom-remote", "1.0");
      store.addData(added);
      syncAdapter.addMetaData("svc-1");
      ItemMetadata item = metadata.findItemMetadataByLocalId("svc-1");
      assertEquals(LookupServiceUtil.generateHashCode(added.getServiceRegistrationInfo()), item.getCustomField("HASHCODE"));

      ServiceRegistrationDataItem updated = registration("svc-1", "dom-remote", "2.0");
      // addData overwrites by data id in the in-memory store and stands in for an update before
      // updateMetaData rehashes it.
      store.addData(updated);
      syncAdapter.updateMetaData("svc-1");
      // The same ItemMetadata object is changed in place, so the reference taken earlier sees the
      // new hash.
      assertEquals(LookupServiceUtil.generateHashCode(updated.getServiceRegistrationInfo()), item.getCustomField("HASHCODE"));

      syncAdapter.deleteMetaData("svc-1");
      assertTrue(item.getIsDeleted());

      // An id that is not in the store records no metadata and throws nothing.
      syncAdapter.addMetaData("unknown");
      assertNull(metadata.findItemMetadataByLocalId("unknown"));
   }
}
