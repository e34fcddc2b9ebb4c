// Stand-in for the sync framework's local provider base for replicas that exchange cached data.
package com.vmware.hvc.providers;

import java.util.Map;

public abstract class ApiSyncProviderBaseWithCachedData extends ApiSyncProviderBase {
   public ApiSyncProviderBaseWithCachedData(Map<String, Object> tableNames) throws Exception {
      super(tableNames);
   }
}
