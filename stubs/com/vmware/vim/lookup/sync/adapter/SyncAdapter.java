// Stand-in for the lookup service core's interface to its sync module.
package com.vmware.vim.lookup.sync.adapter;

public interface SyncAdapter {
   void initialize() throws Exception;
   void addMetaData(String serviceId);
   void updateMetaData(String serviceId);
   void deleteMetaData(String serviceId);
}
