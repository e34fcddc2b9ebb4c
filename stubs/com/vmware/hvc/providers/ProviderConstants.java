// Stand-in for the sync framework's keys of a provider's table names.
package com.vmware.hvc.providers;

public class ProviderConstants {
   public static final String replicaTableNameKey = "replicaTableName";
   public static final String itemTableNameKey = "itemTableName";
   public static final String subscribableTableNameKey = "subscribableTableName";
}
