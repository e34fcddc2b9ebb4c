// Stand-in for the lookup service core's argument checks.
package com.vmware.vim.lookup.util;

public class ValidateUtil {
   public static void validateNotNull(Object value, String name) {
      if (value == null) {
         throw new IllegalArgumentException(name + " must not be null");
      }
   }

   public static void validateNotEmpty(String value, String name) {
      if (value == null || value.isEmpty()) {
         throw new IllegalArgumentException(name + " must not be empty");
      }
   }
}
