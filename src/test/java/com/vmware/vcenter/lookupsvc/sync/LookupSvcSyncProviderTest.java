/*
 * Drives the local provider of a LookupSvcSyncImpl against an InMemoryServiceRegistrationStore,
 * with dom-local as the local domain. Remote changes go through addData, updateData and
 * deleteData, and each returned Status is checked for its duplicate flag and the registration
 * hash. Other tests cover enumeration, removal of a whole remote domain together with its item
 * metadata, and source-wins conflict resolution on in-memory metadata. setUp must set the adapter
 * before initLocalProvider; SyncAdapterImplTest shows initLocalProvider fails without one.
 */
package com.vmware.vcenter.lookupsvc.sync;

import static org.junit.jupiter.api.Assertions.*;

import com.vmware.hvc.providers.ApiSyncProviderBase.Status;
import com.vmware.sync.SyncMetadataUtils;
import com.vmware.vcenter.lookupsvc.impl.LookupServiceUtil;
import com.vmware.vim.lookup.ServiceRegistrationTypes;
import com.vmware.vim.lookup.host.InMemoryServiceRegistrationStore;
import com.vmware.vim.lookup.sync.adapter.ServiceRegistrationDataItem;
import com.vmware.vsync.changeapplicationservices.ChangeApplicationContext;
import com.vmware.vsync.changeapplicationservices.ChangeApplicationServices;
import com.vmware.vsync.data.ItemChange;
import com.vmware.vsync.data.SyncId;
import com.vmware.vsync.exceptions.SyncException;
import com.vmware.vsync.metadataservices.ItemMetadata;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class LookupSvcSyncProviderTest {
   private static final String LOCAL = "dom-local";
   private static final String REMOTE = "dom-remote";
   private InMemoryServiceRegistrationStore store;
   private LookupSvcSyncProvider provider;

   /**
    * Public so SyncAdapterImplTest can reuse it. The aux map is a mutable HashMap holding
    * domainId. Items built with the same id are distinct objects, so assertSame shows which one
    * the store kept.
    */
   public static ServiceRegistrationDataItem registration(String serviceId, String domainId, String version) {
      ServiceRegistrationTypes.Info info = new ServiceRegistrationTypes.Info();
      info.setServiceId(serviceId);
      info.setServiceVersion(version);
      info.setAuxProperties(new HashMap<>(Map.of("domainId", domainId)));
      return new ServiceRegistrationDataItem(serviceId, domainId, info);
   }

   private static int hash(ServiceRegistrationDataItem item) {
      return LookupServiceUtil.generateHashCode(item.getServiceRegistrationInfo());
   }

   @BeforeEach
   void setUp() throws Exception {
      // The store's updateData compares each item's domain id with this property and refuses
      // dom-local with InvalidDomainException.
      System.setProperty("af.domainId", LOCAL);
      store = new InMemoryServiceRegistrationStore();
      LookupSvcSyncImpl syncImpl = new LookupSvcSyncImpl();
      syncImpl.setServiceRegistrationAdapter(store);
      syncImpl.initLocalProvider();
      provider = syncImpl.getLocalProvider();
   }

   @Test
   void appliesRemoteRegistrations() throws Exception {
      ServiceRegistrationDataItem added = registration("svc-1", REMOTE, "1.0");
      Status status = provider.addData(added);
      assertFalse(status.isDuplicate());
      assertEquals(hash(added), status.getHashcodeOfData());
      // A null SyncId is passed; the item is found by its data id alone.
      assertSame(added, provider.getObjectFromId(null, "svc-1"));

      ServiceRegistrationDataItem updated = registration("svc-1", REMOTE, "2.0");
      assertEquals(hash(updated), provider.updateData(updated).getHashcodeOfData());
      assertSame(updated, store.getDataFromId("svc-1"));

      provider.deleteData("svc-1");
      assertNull(store.getDataFromId("svc-1"));
   }

   @Test
   void remoteChangesThatAreNotApplied() throws Exception {
      ServiceRegistrationDataItem stored = registration("svc-1", REMOTE, "1.0");
      store.addData(stored);
      // An add for an id already in the store is reported as a duplicate and does not replace the
      // stored item.
      Status duplicate = provider.addData(registration("svc-1", REMOTE, "2.0"));
      assertTrue(duplicate.isDuplicate());
      assertSame(stored, store.getDataFromId("svc-1"));

      ServiceRegistrationDataItem local = registration("svc-local", LOCAL, "1.0");
      store.addData(local);
      // The store refuses updates to local-domain registrations, yet no exception may reach the
      // test here, and the stored item must stay the original.
      provider.updateData(registration("svc-local", LOCAL, "2.0"));
      assertSame(local, store.getDataFromId("svc-local"));

      // An empty service id must be rejected with SyncException.
      assertThrows(SyncException.class, () -> provider.addData(registration("", REMOTE, "1.0")));
   }

   @Test
   void enumeratesHashesByServiceId() throws Exception {
      ServiceRegistrationDataItem first = registration("svc-1", REMOTE, "1.0");
      ServiceRegistrationDataItem second = registration("svc-2", LOCAL, "2.0");
      store.addData(first);
      store.addData(second);

      // Keys are data ids and values are registration hashes, with local and remote domains both
      // listed.
      assertEquals(Map.of("svc-1", hash(first), "svc-2", hash(second)), provider.enumerateItems());
   }

   @Test
   void removesRemoteDomainWithItsMetadata() throws Exception {
      store.addData(registration("svc-1", REMOTE, "1.0"));
      store.addData(registration("svc-2", "dom-other", "1.0"));
      // store.addData records no metadata, so each item gets its own here; the hash values 1 and 2
      // are never checked.
      SyncMetadataUtils.addMetaData("svc-1", 1, provider);
      SyncMetadataUtils.addMetaData("svc-2", 2, provider);

      provider.delete(REMOTE);

      assertNull(store.getDataFromId("svc-1"));
      assertNotNull(store.getDataFromId("svc-2"));
      ItemMetadata removed = provider.getReplicaMetadata().findItemMetadataByLocalId("svc-1");
      // The deletion mark may appear after delete returns, so the test polls up to 500 times at 10
      // ms, about five seconds, before asserting.
      for (int i = 0; i < 500 && !removed.getIsDeleted(); i++) {
         Thread.sleep(10);
      }
      assertTrue(removed.getIsDeleted());
      assertFalse(provider.getReplicaMetadata().findItemMetadataByLocalId("svc-2").getIsDeleted());
   }

   /**
    * Saves fresh item metadata, marked deleted when asked, then runs the source-wins handler with
    * the incoming registration as its context and the same global id on both changes. It returns
    * the saved item so the caller can read what the handler wrote on it.
    */
   private ItemMetadata resolveConflict(ServiceRegistrationDataItem incoming, boolean deletedAtDestination)
         throws Exception {
      ItemMetadata item = new ItemMetadata(SyncId.generate());
      if (deletedAtDestination) {
         item.markDeleted();
      }
      provider.getReplicaMetadata().saveItemMetadata(item);
      provider.conflictHandlerSourceWins(new ItemChange(item.getGlobalId()), new ChangeApplicationContext(incoming),
            new ItemChange(item.getGlobalId()), new ChangeApplicationServices());
      return item;
   }

   @Test
   void resolvesConflictsWhereSourceWins() throws Exception {
      // A local-domain registration over a deleted destination is not restored: the metadata stays
      // deleted and nothing is stored.
      ItemMetadata local = resolveConflict(registration("svc-local", LOCAL, "2.0"), true);
      assertTrue(local.getIsDeleted());
      assertNull(store.getDataFromId("svc-local"));

      ServiceRegistrationDataItem resurrected = registration("svc-1", REMOTE, "2.0");
      // A remote registration over a deleted item is written to the store, and the metadata is
      // revived with LOCAL_ID and HASHCODE set.
      ItemMetadata deleted = resolveConflict(resurrected, true);
      assertFalse(deleted.getIsDeleted());
      assertEquals("svc-1", deleted.getCustomField("LOCAL_ID"));
      assertEquals(hash(resurrected), deleted.getCustomField("HASHCODE"));
      assertSame(resurrected, store.getDataFromId("svc-1"));

      store.addData(registration("svc-2", REMOTE, "1.0"));
      ServiceRegistrationDataItem updated = registration("svc-2", REMOTE, "2.0");
      // With a live destination only HASHCODE is written; LOCAL_ID stays null because this fresh
      // metadata never had one, and the stored registration is replaced.
      ItemMetadata live = resolveConflict(updated, false);
      assertNull(live.getCustomField("LOCAL_ID"));
      assertEquals(hash(updated), live.getCustomField("HASHCODE"));
      assertSame(updated, store.getDataFromId("svc-2"));
   }
}
