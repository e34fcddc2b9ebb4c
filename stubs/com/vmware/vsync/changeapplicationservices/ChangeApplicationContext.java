// Stand-in for the sync framework's context of a change being applied: the incoming data.
package com.vmware.vsync.changeapplicationservices;

public class ChangeApplicationContext {
   public static class ChangeData {
      private final Object data;

      public ChangeData(Object data) { this.data = data; }
      public Object getData() { return data; }
   }

   private final ChangeData changeData;

   public ChangeApplicationContext(Object data) { this.changeData = new ChangeData(data); }
   public ChangeData getChangeData() { return changeData; }
}
