/*
 * Applies replicated service registrations to the local store through a
 * ServiceRegistrationAdapter, as the local provider of the lookup-service sync. addData,
 * updateData, deleteData and delete apply changes, getObjectFromId and enumerateItems read them,
 * and conflictHandlerSourceWins settles an item changed on both sides. Item hashes come from
 * LookupServiceUtil.generateHashCode; each Status carries one, and enumerateItems keys them by
 * service id. The adapter must be set before use, and the methods that call it check it first.
 * Deleting a domain removes its registrations at once and their sync metadata on a background
 * thread.
 */
package com.vmware.vcenter.lookupsvc.sync;

import com.vmware.af.VmAfClient;
import com.vmware.hvc.providers.ApiSyncProviderBaseWithCachedData;
import com.vmware.sync.SyncMetadataUtils;
import com.vmware.vcenter.lookupsvc.impl.LookupServiceUtil;
import com.vmware.vim.lookup.ServiceRegistrationTypes;
import com.vmware.vim.lookup.exception.InvalidDomainException;
import com.vmware.vim.lookup.sync.adapter.ServiceRegistrationAdapter;
import com.vmware.vim.lookup.sync.adapter.ServiceRegistrationDataItem;
import com.vmware.vim.lookup.util.ValidateUtil;
import com.vmware.vsync.changeapplicationservices.ChangeApplicationContext;
import com.vmware.vsync.changeapplicationservices.ChangeApplicationServices;
import com.vmware.vsync.data.ItemChange;
import com.vmware.vsync.data.SyncId;
import com.vmware.vsync.exceptions.SyncException;
import com.vmware.vsync.metadataservices.ItemMetadata;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LookupSvcSyncProvider extends ApiSyncProviderBaseWithCachedData {
   private static final Log              logger = LogFactory.getLog(LookupSvcSyncProvider.class);
   private ServiceRegistrationAdapter serviceRegistrationAdapter;
   /**
    * Used only in conflictHandlerSourceWins, to get the local domain ID that decides whether a
    * conflicting change is applied.
    */
   private final VmAfClient afClient = new VmAfClient("localhost");
   
   public LookupSvcSyncProvider(Map<String, Object> map) throws Exception {
      super(map);
   }
   
   /**
    * Returns the service registration data with the given data id.
    */
   @Override
   public Object getObjectFromId(SyncId syncId, String dataId) throws Exception {
      validateServiceRegistrationAdapterNotNull();
      // An empty or missing id is rejected before the adapter is asked.
      ValidateUtil.validateNotEmpty(dataId, "dataId");
      logger.info(String.format("Getting data with dataId %s", dataId));
      return serviceRegistrationAdapter.getDataFromId(dataId);
   }
   
   /**
    * Adds the service registration at the destination.
    * 
    * @param  data  The data to be added.
    * 
    * @return  The status of the added object. 
    * 
    * @throws SyncException
    */
   @Override
   protected Status addData(Object data) throws SyncException {
      try {

         validateServiceRegistrationAdapterNotNull();
         // castFrom rejects null and then casts; data of another type fails with
         // ClassCastException, which the catch below turns into SyncException.
         ServiceRegistrationDataItem serviceData = castFrom(data);

         String dataId = serviceData.getDataId();
         ValidateUtil.validateNotEmpty(dataId, "dataId");
         
         ServiceRegistrationTypes.Info info = serviceData.getServiceRegistrationInfo();
         ValidateUtil.validateNotNull(info, "info");
         
         logger.info(String.format("Adding data with dataId %s at destination with hash code %s", dataId, LookupServiceUtil.generateHashCode(info)));
         
         // An id that is already present is not added again. The Status then carries true instead
         // of false, with the same id and the hash of the incoming data.
         if (serviceRegistrationAdapter.getDataFromId(dataId) != null) {
            logger.error(String.format("DataId %s already exists.", dataId));
            
            return new Status(this, true, dataId, LookupServiceUtil.generateHashCode(info));
         }

         
         serviceRegistrationAdapter.addData(serviceData);
         return new Status(this, false, dataId, LookupServiceUtil.generateHashCode(info));
      } catch (Exception ex) {
         // Every failure, including a failed validation, is logged and replaced by a bare
         // SyncException.
         logger.error(ex);
         throw new SyncException();
      }
   }
   
   /**
    * Deletes the service registration at the destination.
    * 
    * @param  dataId  the id of the data to be deleted.
    * 
    * @throws SyncException
    */
   @Override
   protected void deleteData(String dataId) throws SyncException {
      try {
         validateServiceRegistrationAdapterNotNull();
         ValidateUtil.validateNotEmpty(dataId, "dataId");
         logger.info(String.format("Deleting data with dataId: %s at destination.", dataId));
         serviceRegistrationAdapter.deleteData(dataId); 
      } catch (Exception ex) {
         handleException(ex);
      }
   }
   
   /**
    * Deletes the domain at the destination together with the sync metadata of its registrations
    * @param domainId
    * @throws SyncException 
    */
   @Override
   public void delete(String domainId) throws SyncException {
      try {
         validateServiceRegistrationAdapterNotNull();
         ValidateUtil.validateNotNull(domainId, "domainId");
         logger.info(String.format("Delete domain %s at destination.", domainId));
         // The list is read before the domain is deleted, so the service ids of its registrations
         // are still known for the metadata cleanup afterwards.
         List<ServiceRegistrationDataItem> serviceRegistrations = serviceRegistrationAdapter.listData();
         serviceRegistrationAdapter.deleteDomain(domainId);
         // The metadata removal is queued on a background thread, so this method can return before
         // the metadata is gone.
         deleteMetadataForContainer(serviceRegistrations, domainId);
         
      } catch (Exception ex) {
         handleException(ex);
      }
   }
   

   /**
    * Updates the service registration at the destination.
    * 
    * @param  data  The data to be updated.
    * 
    * @return  The status of the changed object. 
    * 
    * @throws SyncException
    */
   @Override
   protected Status updateData(Object data) throws SyncException {
      String dataId = null;
      ServiceRegistrationDataItem serviceData = null;
      try {
         validateServiceRegistrationAdapterNotNull();
         serviceData = castFrom(data);
         dataId = serviceData.getDataId();
         logger.info(String.format("Updating data with dataId %s service reg %s hash code %s at destination.", 
                                   dataId, serviceData.getServiceRegistrationInfo().getServiceId(),
                                   LookupServiceUtil.generateHashCode(serviceData.getServiceRegistrationInfo())));
         serviceRegistrationAdapter.updateData(serviceData);
      } 
      catch (Exception ex) {
         // A local-domain rejection is recognised by both the exception type and the message text.
         // Only that case is swallowed, and the method still goes on to return a Status.
         if (ex instanceof InvalidDomainException && ex.getMessage().contains("is local domain ID")) {
            // updates of registrations of the local domain are skipped
            logger.debug(String.format("InvalidDomainException skipped while updating local dataId: %s", dataId));
         }
         else {
            handleException(ex);
         }
      }

      return new Status(this, false, dataId, LookupServiceUtil.generateHashCode(serviceData.getServiceRegistrationInfo()));
   }

   /**
    * Returns the hash codes of all service registrations, keyed by service id
    * @throws Exception 
    */
   @Override
   public Map<String, Integer> enumerateItems() throws Exception {
      logger.info("Enumerating Service Registrations.");
      Map<String, Integer> dataMap = new HashMap<String, Integer>();
      try {
         validateServiceRegistrationAdapterNotNull();
         List<ServiceRegistrationDataItem> list = serviceRegistrationAdapter.listData();
         for (ServiceRegistrationDataItem item : list) {
            ServiceRegistrationTypes.Info info = item.getServiceRegistrationInfo();
            ValidateUtil.validateNotNull(info, "info");
            logger.info(String.format("fetching service reg %s with hash code %s", info.getServiceId(), LookupServiceUtil.generateHashCode(info)));
            // Keys are service ids, so two items with the same service id leave only the later
            // item's hash in the map.
            dataMap.put(info.getServiceId(), LookupServiceUtil.generateHashCode(info));
         }
      }
      catch (Exception ex) {
         logger.error("Failed to enumerate service registrations: " + ex.toString());
         // Rethrown unchanged, unlike the add, update and delete paths, which convert failures to
         // SyncException.
         throw ex;
      }
      return dataMap;
   }
   
   @Override
   protected void conflictHandlerSourceWins(
         ItemChange sourceChange, 
         ChangeApplicationContext context,
         ItemChange itemAtDestination, 
         ChangeApplicationServices changeApplier) throws Exception {
      // The metadata is found by the source change's item id and supplies the destination's
      // deleted flag and the custom fields set below.
      ItemMetadata item = replicaMetadata.findItemMetadataById(sourceChange.getItemId());
      logger.info("Conflicting item: " + item.getGlobalId().toString());
      boolean destDeleted = item.getIsDeleted();
      Status status;
      
      ServiceRegistrationDataItem serviceData = castFrom(context.getChangeData().getData());
      ValidateUtil.validateNotNull(serviceData, "serviceData");
      String localDomainId = afClient.getDomainID();
      logger.debug(String.format("domainID from serviceData: %s localDomainId %s", serviceData.getDomainId(), localDomainId));
      
      // A change from the local domain is left alone: neither the data nor the metadata is
      // touched.
      if ((serviceData.getDomainId().equals(localDomainId))) {
         logger.debug("skipping conflictHandlerSourceWins for local SR ");
         return;
      }
      
      // A deleted destination item is resurrected, its data added again, and LOCAL_ID and HASHCODE
      // recorded from the Status. Otherwise the data is updated in place and only HASHCODE is
      // refreshed.
      if (destDeleted) {
         item.resurrectDeletedItem();
         logger.info("Re-surrecting deleted item ");
         status = addData(context.getChangeData().getData());
         item.setCustomField("LOCAL_ID", status.getDataId());
         item.setCustomField("HASHCODE", status.getHashcodeOfData());   
      }
      else {
         status = updateData(context.getChangeData().getData());
         item.setCustomField("HASHCODE", status.getHashcodeOfData());
      }
      logger.info("Hashcode on update " + status.getHashcodeOfData() + " original hashcode " + item.getCustomField("HASHCODE"));
      // The metadata is written only after the custom fields are set, so the stored HASHCODE
      // matches the data just applied.
      updateMetadata(itemAtDestination, sourceChange, item, changeApplier);
   }
   
   /**
    * Deletes, in the background, the sync metadata of the registrations that belong to the given domain
    * @param serviceRegistrations
    * @param domainId
    */
   private void deleteMetadataForContainer(List<ServiceRegistrationDataItem> serviceRegistrations, String domainId) {
      logger.info(String.format("Deleting metadata for domain %s", domainId));
            
      // One thread runs the queued deletions one at a time in submission order, off the caller's
      // thread.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      try {
         for(ServiceRegistrationDataItem item : serviceRegistrations) {
             ServiceRegistrationTypes.Info info = item.getServiceRegistrationInfo();
             // Domain membership is decided by the registration's domainId auxiliary property.
             String srDomain = info.getAuxProperties().get("domainId");
             if (srDomain.equals(domainId)) {
                 final String serviceId = info.getServiceId();
                 executor.execute(new Runnable() {
                     @Override
                     public void run() {
                         callDeleteMetadata(serviceId);
                     }
                 });
             }
         }
         
     } catch(Exception e) {
        // A failure while queuing stops further queuing, but tasks already queued still run.
        logger.error(String.format("exception while deleting metadata for domain %s: %s", domainId, e.getMessage()));     
        return;
     }  finally {
         // shutdown refuses new tasks but neither cancels queued ones nor waits, so the thread
         // ends once its queue is empty.
         executor.shutdown();
     } 
   }
   
   private void callDeleteMetadata(String serviceId) {
      // Each failure is logged here, so one failed deletion does not stop the rest of the queue.
      try {
         logger.info(String.format("deleting metadata for %s", serviceId));
         SyncMetadataUtils.deleteMetadata(serviceId, this);
      }
      catch(Exception e) {
         logger.error(String.format("Exception while deleting metadata for %s: %s", serviceId, e));
      }
   }
      
   public ServiceRegistrationAdapter getServiceRegistrationAdapter() {
      return serviceRegistrationAdapter;
   }

   public void setServiceRegistrationAdapter(ServiceRegistrationAdapter serviceRegistrationAdapter) {
      this.serviceRegistrationAdapter = serviceRegistrationAdapter;
   }

   private ServiceRegistrationDataItem castFrom(Object data) {
      ValidateUtil.validateNotNull(data, "data");
      // Null is rejected first; data of any type other than ServiceRegistrationDataItem fails on
      // the cast.
      return (ServiceRegistrationDataItem) data;
   }

   /**
    * Always throws, so a call to it ends the caller's normal path; the original exception reaches
    * only the log.
    */
   private void handleException(Exception ex) throws SyncException {
      logger.error(ex);
      throw new SyncException();
   }
   
   private void validateServiceRegistrationAdapterNotNull() {
      ValidateUtil.validateNotNull(serviceRegistrationAdapter, "serviceRegistrationAdapter");
   }
}
