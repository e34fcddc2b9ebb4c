// Stand-in for the feature switch: reads the HybridVC_SyncaaS feature from the setting of that name.
package com.vmware.vim.featurestateswitch;

public class FeatureState {
   private static boolean hybridVcSyncaaS;

   public static void init() { hybridVcSyncaaS = Boolean.getBoolean("HybridVC_SyncaaS"); }
   public static boolean getHybridVC_SyncaaS() { return hybridVcSyncaaS; }
}
