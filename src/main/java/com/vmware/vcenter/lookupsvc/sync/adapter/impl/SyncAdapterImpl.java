/*
 * Sets up the lookup service's sync gRPC server and keeps sync metadata in step with service
 * registrations. The constructor checks the port and sync implementation and puts the sync and
 * subscribable services into the list that initialize hands to the server. initialize prepares the
 * local provider, then starts the server so that only the local domain's SyncUsers group can call
 * it. The add, update and delete methods pass a service ID and the local provider to
 * SyncMetadataUtils. Add and update also pass a hash of the registration info from getHashCode,
 * and all three log failures instead of throwing them.
 */
package com.vmware.vcenter.lookupsvc.sync.adapter.impl;

import com.vmware.af.VmAfClient;
import com.vmware.sync.GrpcUtils;
import com.vmware.sync.SyncMetadataUtils;
import com.vmware.sync.subscribe.SubscribableImpl;
import com.vmware.vcenter.lookupsvc.impl.LookupServiceUtil;
import com.vmware.vcenter.lookupsvc.sync.LookupSvcSyncImpl;
import com.vmware.vim.lookup.ServiceRegistrationTypes;
import com.vmware.vim.lookup.sync.adapter.ServiceRegistrationDataItem;
import com.vmware.vim.lookup.sync.adapter.SyncAdapter;
import com.vmware.vim.lookup.util.ValidateUtil;

import io.grpc.BindableService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implement Sync Adapter interface to register the gRPC server on the local
 * part of service.
 */
public class SyncAdapterImpl implements SyncAdapter {
   private static final Log logger = LogFactory.getLog(SyncAdapterImpl.class);

   /**
    * Port the gRPC server listens on; the constructor rejects zero.
    */
   private final int syncPort;

   private final LookupSvcSyncImpl syncImpl;
   private final SubscribableImpl subscribableImpl;

   private final List<BindableService> serviceList;

   /**
    * Server name given to GrpcUtils when the server is started.
    */
   static final String SERVER_NAME = "lookupsvc";

   private VmAfClient afClient;

   public SyncAdapterImpl(int syncPort, LookupSvcSyncImpl syncImpl)
         throws Exception {
      // Delegates with no subscribable service.
      this(syncPort, syncImpl, null);
   }

   public SyncAdapterImpl(
         int syncPort,
         LookupSvcSyncImpl syncImpl,
         SubscribableImpl subscribableImpl
   ) throws Exception {
      logger.info("Instantiate SyncAdapterImpl " + hashCode());
      // Throws before any field is assigned, so a zero port never reaches the server start in
      // initialize.
      LookupServiceUtil.validateCondition(
            syncPort != 0,
            "syncPort is non-zero value."
      );

      ValidateUtil.validateNotNull(syncImpl, "syncImpl");

      this.syncPort = syncPort;
      this.syncImpl = syncImpl;
      this.subscribableImpl = subscribableImpl;
      // Holds syncImpl first, then subscribableImpl, and is passed to the gRPC server unchanged in
      // initialize.
      serviceList = new ArrayList<>(Arrays.asList(syncImpl, subscribableImpl));
      // Client for the local host, used in initialize only to read the domain name.
      afClient = new VmAfClient("localhost");
   }

   /**
    * For the local provider, this method calls
    * {@link LookupSvcSyncImpl#initLocalProvider()}.
    *
    * Then, this method calls
    * {@link GrpcUtils#startGrpcServerForGroupValidation} to start the gRPC
    * server with the registered services, allowing only members of the
    * local domain's SyncUsers group.
    */
   @Override
   public void initialize() throws Exception {
      logger.info("Initializing the local provider.");
      // Runs before the server starts, so the provider exists before any service in serviceList is
      // reachable.
      syncImpl.initLocalProvider();

      String localDomainName = afClient.getDomainName();
      String syncGroup = String.format("SyncUsers@%s", localDomainName);
      Set<String> groups = new HashSet<>();
      groups.add(syncGroup);

      logger.info(String.format("Starting grpc server at port %s", syncPort));
      GrpcUtils.startGrpcServerForGroupValidation(
            syncPort,
            serviceList,
            SERVER_NAME,
            groups
      );
      logger.info("Initialized the local provider.");
   }

   @Override
   public void updateMetaData(String serviceId) {
      logger.info(String.format("Updating metadata with service ID %s.", serviceId));

      // Errors from the hash lookup or the update are caught here and logged without the
      // exception, so callers never see a failure.
      try {
         SyncMetadataUtils.updateMetaData(
               serviceId,
               getHashCode(serviceId),
               syncImpl.getLocalProvider()
         );
         logger.info(String.format("Updated metadata with service ID %s.", serviceId));
      } catch (Exception e) {
         logger.error(
               String.format("Failed to update metadata with service ID %s.", serviceId)
         );
      }
   }

   @Override
   public void addMetaData(String serviceId) {
      logger.info(String.format("Adding metadata with service ID %s.", serviceId));

      try {
         SyncMetadataUtils.addMetaData(
               serviceId,
               getHashCode(serviceId),
               syncImpl.getLocalProvider()
         );
         logger.info(String.format("Added metadata with service ID %s.", serviceId));
      } catch (Exception e) {
         logger.error(
               String.format("Failed to add metadata with service ID %s.", serviceId)
         );
      }
   }

   @Override
   public void deleteMetaData(String serviceId) {
      logger.info(String.format("Deleting metadata with service ID %s.", serviceId));

      try {
         // Delete needs no hash, so no registration lookup happens here; failures are logged the
         // same way as in add and update.
         SyncMetadataUtils.deleteMetadata(serviceId, syncImpl.getLocalProvider());
      } catch (Exception e) {
         logger.error(
               String.format(
                     "Failed to delete metadata with service ID %s.",
                     serviceId
               )
         );
      }
   }

   /**
    * Looks up the registration by ID, checks that both the data item and its info are non-null,
    * then hashes the info; a missing registration throws, which the metadata methods catch.
    */
   private int getHashCode(String serviceId) throws Exception {
      ServiceRegistrationDataItem dataItem = syncImpl.getServiceRegistrationAdapter()
            .getDataFromId(serviceId);
      ValidateUtil.validateNotNull(dataItem, "dataItem");

      ServiceRegistrationTypes.Info serviceRegistrationInfo = dataItem.getServiceRegistrationInfo();
      ValidateUtil.validateNotNull(serviceRegistrationInfo, "serviceRegistrationInfo");

      return LookupServiceUtil.generateHashCode(serviceRegistrationInfo);
   }
}
