// Stand-in for the host program's launcher: puts its registration store into Spring, loads the sync module's
// wiring and runs until it is stopped.
package com.vmware.vim.lookup.host;

import org.springframework.context.support.GenericXmlApplicationContext;

public class LookupServiceLauncher {
   public static GenericXmlApplicationContext start() {
      GenericXmlApplicationContext context = new GenericXmlApplicationContext();
      context.getBeanFactory().registerSingleton("serviceRegistrationAdapter", new InMemoryServiceRegistrationStore());
      context.load("classpath:lookupsvc-sync-context.xml");
      context.refresh();
      return context;
   }

   public static void main(String[] args) throws Exception {
      start().registerShutdownHook();
      Thread.currentThread().join();
   }
}
