// Stand-in for the sync framework's gRPC subscription service on a table; it serves no subscription methods.
package com.vmware.sync.subscribe;

import io.grpc.BindableService;
import io.grpc.ServerServiceDefinition;

public class SubscribableImpl implements BindableService {
   private final String tableName;

   public SubscribableImpl(String tableName) { this.tableName = tableName; }
   public String getTableName() { return tableName; }

   @Override
   public ServerServiceDefinition bindService() { return ServerServiceDefinition.builder(getClass().getName()).build(); }
}
