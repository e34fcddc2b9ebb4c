/*
 * Spring factory bean that creates the subscribable sync service. It builds one on the lookup
 * service's subscribable table only when the HybridVC_SyncaaS switch is on; otherwise it returns
 * null.
 */
package com.vmware.vcenter.lookupsvc.sync.subscribable;

import com.vmware.sync.subscribe.SubscribableImpl;
import com.vmware.vcenter.lookupsvc.sync.LookupSvcSyncImpl;
import com.vmware.vim.featurestateswitch.FeatureState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.AbstractFactoryBean;

public class SubscribableFactory extends AbstractFactoryBean<SubscribableImpl> {
   private static final Logger logger = LoggerFactory.getLogger(SubscribableFactory.class);

   @Override
   public Class<?> getObjectType() { return SubscribableImpl.class; }

   @Override
   protected SubscribableImpl createInstance() throws Exception {
      // Loads feature state before the switch is read below.
      FeatureState.init();

      if (FeatureState.getHybridVC_SyncaaS()) {
         logger.info("HybridVC_SyncaaS Enabled, creating SubscribableImpl");
         return new SubscribableImpl(LookupSvcSyncImpl.SUBSCRIBABLE_TABLE_NAME);
      }

      logger.info("HybridVC_SyncaaS Disabled, returning null");
      // With the switch off, the bean is null.
      return null;
   }
}
