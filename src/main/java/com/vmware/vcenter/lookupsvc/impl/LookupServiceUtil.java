/*
 * Provides two static helpers: a precondition check that logs and then throws
 * IllegalArgumentException, and a hash code for a service registration Info. The hash flattens the
 * registration's auxiliary properties, its endpoints and its string fields into one list of
 * strings. It sorts that list and feeds each string into an Apache Commons HashCodeBuilder, so the
 * result depends on the values present and not on the order in which maps or lists yield them. The
 * sync provider below compares and stores registrations by this hash.
 */
package com.vmware.vcenter.lookupsvc.impl;

import com.vmware.vim.lookup.ServiceRegistrationTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LookupServiceUtil {
   private static final Log              logger = LogFactory.getLog(LookupServiceUtil.class);
   
   /**
    * Throws an IllegalArgumentException with the given description if the condition is false.
    */
   public static void validateCondition(boolean condition, String conditionDescription) throws IllegalArgumentException {
      // The message is logged before the throw, so it reaches the log even when a caller catches
      // the exception.
      if (!condition) {
         String errString = String.format("Required condition is false: %s", conditionDescription);
         logger.error(errString);
         throw new IllegalArgumentException(errString);
      }
   }
   
   /**
    * svcInfo must be non-null because it is dereferenced unconditionally; a null field, null map
    * or null list inside it is simply skipped.
    */
   public static int generateHashCode(ServiceRegistrationTypes.Info svcInfo) {
      // 17 is the starting total and 37 the multiplier: each appended string sets total = total *
      // 37 + string.hashCode(). An Info with no fields hashes to 17, and one whose only field is
      // "a" gives 17 * 37 + 97 = 726.
      HashCodeBuilder builder = new HashCodeBuilder(17, 37);
      List<String> serializedFields = new ArrayList<String>();
      
      // getAuxProperties
      Map<String, String> properties = svcInfo.getAuxProperties();      
      if (properties != null) {
         for(Map.Entry<String, String> entry : properties.entrySet()) {
            String key = entry.getKey();
            // domainType is left out of the hash
            if (key.equals("domainType")) {
               continue;
            }
            // Each key is added together with its value, so sorting keeps the key/value pairing.
            serializedFields.add(key + "=" + entry.getValue());
         }
      }
      
      // Endpoints
      List<ServiceRegistrationTypes.Endpoint> endpoints = svcInfo.getServiceEndpoints();
      if (endpoints != null) {
         for (ServiceRegistrationTypes.Endpoint endpoint : endpoints) {
            // Trust entries and key=value properties share one list, so the sort below orders them
            // together.
            List<String> endpointFields = new ArrayList<String>();
            // Endpoints sslTrust
            List<String> sslTrusts = endpoint.getSslTrust();
            if (sslTrusts != null) {
               endpointFields.addAll(sslTrusts);
            }
            // Endpoints getAuxProperties
            Map<String, String> endpointProperties = endpoint.getAuxProperties();
            if (endpointProperties != null) {
               for (Map.Entry<String, String> entry : endpointProperties.entrySet()) {
                  endpointFields.add(entry.getKey() + "=" + entry.getValue());
               }
            }
            // Each endpoint with fields is added as one entry, so its fields stay with it and apart
            // from the registration's own fields.
            endpointFields.sort(null);
            // An endpoint with neither trust entries nor properties adds nothing; otherwise the
            // list's toString yields an entry such as "endpoint[a, k=v]".
            if (!endpointFields.isEmpty()) {
               serializedFields.add("endpoint" + endpointFields);
            }
         }
      }
      
      // serviceVersion
      if (svcInfo.getServiceVersion() != null) {
         // Plain string fields are added without their field name, so only their values take part
         // in the hash.
         serializedFields.add(svcInfo.getServiceVersion());
      }
      
      // vendorNameResourceKey
      if (svcInfo.getVendorNameResourceKey() != null) {
         serializedFields.add(svcInfo.getVendorNameResourceKey());
      }
      
      // vendorNameDefault
      if (svcInfo.getVendorNameDefault() != null) {
         serializedFields.add(svcInfo.getVendorNameDefault());
      }
      
      // vendorProductInfoResourceKey
      if (svcInfo.getVendorProductInfoResourceKey() != null) {
         serializedFields.add(svcInfo.getVendorProductInfoResourceKey());
      }
      
      // vendorProductInfoDefault
      if (svcInfo.getVendorProductInfoDefault() != null) {
         serializedFields.add(svcInfo.getVendorProductInfoDefault());
      }
      
      // serviceNameResourceKey
      if (svcInfo.getServiceNameResourceKey() != null) {
         serializedFields.add(svcInfo.getServiceNameResourceKey());
      }
      
      // serviceNameDefault
      if (svcInfo.getServiceNameDefault() != null) {
         serializedFields.add(svcInfo.getServiceNameDefault());
      }
      
      // serviceDescriptionResourceKey
      if (svcInfo.getServiceDescriptionResourceKey() != null) {
         serializedFields.add(svcInfo.getServiceDescriptionResourceKey());
      }
      
      // serviceDescriptionDefault
      if (svcInfo.getServiceDescriptionDefault() != null) {
         serializedFields.add(svcInfo.getServiceDescriptionDefault());
      }
      
      // serviceId
      if (svcInfo.getServiceId() != null) {
         serializedFields.add(svcInfo.getServiceId());
      }
      
      // ownerId
      if (svcInfo.getOwnerId() != null) {
         serializedFields.add(svcInfo.getOwnerId());
      }
      
      // serviceProduct
      if (svcInfo.getServiceProduct() != null) {
         serializedFields.add(svcInfo.getServiceProduct());
      }
      
      // serviceType
      if (svcInfo.getServiceType() != null) {
         serializedFields.add(svcInfo.getServiceType());
      }
      
      // nodeId
      if (svcInfo.getNodeId() != null) {
         serializedFields.add(svcInfo.getNodeId());
      }
      
      // Sorting makes the hash independent of map iteration order and endpoint order, so equal
      // registrations hash equally on every replica.
      serializedFields.sort(null);
      // HashCodeBuilder is order-sensitive, because each step multiplies the previous total by 37,
      // so the sort has to finish before this loop.
      for (String field : serializedFields) {
         builder.append(field);
      }
      // toHashCode only reads the running total, so calling it here for the log and again for the
      // return gives the same value.
      logger.info(String.format("generateHashCode serviceId %s hashCode %s", svcInfo.getServiceId(), builder.toHashCode()));
      return builder.toHashCode();
   }
}
