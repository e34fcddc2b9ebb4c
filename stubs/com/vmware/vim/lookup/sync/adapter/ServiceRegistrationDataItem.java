// Stand-in for the lookup service core's registration as the sync module sees it: data id, domain id and info.
package com.vmware.vim.lookup.sync.adapter;

import com.vmware.vim.lookup.ServiceRegistrationTypes;

public class ServiceRegistrationDataItem {
   private final String dataId;
   private final String domainId;
   private final ServiceRegistrationTypes.Info info;

   public ServiceRegistrationDataItem(String dataId, String domainId, ServiceRegistrationTypes.Info info) {
      this.dataId = dataId;
      this.domainId = domainId;
      this.info = info;
   }

   public String getDataId() { return dataId; }
   public String getDomainId() { return domainId; }
   public ServiceRegistrationTypes.Info getServiceRegistrationInfo() { return info; }
}
