// Stand-in for the sync framework's constants.
package com.vmware.sync;

public class Constants {
   public static final String LS_ENVOY_SERVICE_TYPE = "lookupsvc";
}
