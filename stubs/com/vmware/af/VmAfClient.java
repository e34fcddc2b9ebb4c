// Stand-in for the domain client: reads the local domain from the settings af.domainName and af.domainId.
package com.vmware.af;

public class VmAfClient {
   public VmAfClient(String host) {
   }

   public String getDomainName() { return System.getProperty("af.domainName"); }
   public String getDomainID() { return System.getProperty("af.domainId"); }
}
