// Stand-in for the lookup service core's error for a change to a domain it may not change.
package com.vmware.vim.lookup.exception;

public class InvalidDomainException extends Exception {
   public InvalidDomainException(String message) { super(message); }
}
