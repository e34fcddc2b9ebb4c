// Stand-in for the host program's registration store: registrations kept in memory by data id.
package com.vmware.vim.lookup.host;

import com.vmware.af.VmAfClient;
import com.vmware.vim.lookup.exception.InvalidDomainException;
import com.vmware.vim.lookup.sync.adapter.ServiceRegistrationAdapter;
import com.vmware.vim.lookup.sync.adapter.ServiceRegistrationDataItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMemoryServiceRegistrationStore implements ServiceRegistrationAdapter {
   private final Map<String, ServiceRegistrationDataItem> items = new ConcurrentHashMap<>();
   private final VmAfClient afClient = new VmAfClient("localhost");

   @Override
   public ServiceRegistrationDataItem getDataFromId(String dataId) { return items.get(dataId); }

   @Override
   public void addData(ServiceRegistrationDataItem data) { items.put(data.getDataId(), data); }

   @Override
   public void updateData(ServiceRegistrationDataItem data) throws InvalidDomainException {
      if (data.getDomainId().equals(afClient.getDomainID())) {
         throw new InvalidDomainException(String.format("Domain %s is local domain ID", data.getDomainId()));
      }
      items.put(data.getDataId(), data);
   }

   @Override
   public void deleteData(String dataId) { items.remove(dataId); }

   @Override
   public List<ServiceRegistrationDataItem> listData() { return new ArrayList<>(items.values()); }

   @Override
   public void deleteDomain(String domainId) { items.values().removeIf(item -> domainId.equals(item.getDomainId())); }
}
