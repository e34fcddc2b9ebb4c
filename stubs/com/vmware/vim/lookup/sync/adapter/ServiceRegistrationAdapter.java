// Stand-in for the lookup service core's view of its registration store, as the sync module calls it.
package com.vmware.vim.lookup.sync.adapter;

import java.util.List;

public interface ServiceRegistrationAdapter {
   ServiceRegistrationDataItem getDataFromId(String dataId) throws Exception;
   void addData(ServiceRegistrationDataItem data) throws Exception;
   void updateData(ServiceRegistrationDataItem data) throws Exception;
   void deleteData(String dataId) throws Exception;
   List<ServiceRegistrationDataItem> listData() throws Exception;
   void deleteDomain(String domainId) throws Exception;
}
