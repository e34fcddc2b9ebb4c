// Stand-in for the lookup service core's registration types: plain beans with the fields the sync module reads.
package com.vmware.vim.lookup;

import java.util.List;
import java.util.Map;

public class ServiceRegistrationTypes {
   public static class Endpoint {
      private List<String> sslTrust;
      private Map<String, String> auxProperties;

      public List<String> getSslTrust() { return sslTrust; }
      public void setSslTrust(List<String> sslTrust) { this.sslTrust = sslTrust; }
      public Map<String, String> getAuxProperties() { return auxProperties; }
      public void setAuxProperties(Map<String, String> auxProperties) { this.auxProperties = auxProperties; }
   }

   public static class Info {
      private Map<String, String> auxProperties;
      private List<Endpoint> serviceEndpoints;
      private String serviceVersion, vendorNameResourceKey, vendorNameDefault, vendorProductInfoResourceKey,
            vendorProductInfoDefault, serviceNameResourceKey, serviceNameDefault, serviceDescriptionResourceKey,
            serviceDescriptionDefault, serviceId, ownerId, serviceProduct, serviceType, nodeId;

      public Map<String, String> getAuxProperties() { return auxProperties; }
      public void setAuxProperties(Map<String, String> auxProperties) { this.auxProperties = auxProperties; }
      public List<Endpoint> getServiceEndpoints() { return serviceEndpoints; }
      public void setServiceEndpoints(List<Endpoint> serviceEndpoints) { this.serviceEndpoints = serviceEndpoints; }
      public String getServiceVersion() { return serviceVersion; }
      public void setServiceVersion(String serviceVersion) { this.serviceVersion = serviceVersion; }
      public String getVendorNameResourceKey() { return vendorNameResourceKey; }
      public void setVendorNameResourceKey(String key) { this.vendorNameResourceKey = key; }
      public String getVendorNameDefault() { return vendorNameDefault; }
      public void setVendorNameDefault(String vendorNameDefault) { this.vendorNameDefault = vendorNameDefault; }
      public String getVendorProductInfoResourceKey() { return vendorProductInfoResourceKey; }
      public void setVendorProductInfoResourceKey(String key) { this.vendorProductInfoResourceKey = key; }
      public String getVendorProductInfoDefault() { return vendorProductInfoDefault; }
      public void setVendorProductInfoDefault(String value) { this.vendorProductInfoDefault = value; }
      public String getServiceNameResourceKey() { return serviceNameResourceKey; }
      public void setServiceNameResourceKey(String key) { this.serviceNameResourceKey = key; }
      public String getServiceNameDefault() { return serviceNameDefault; }
      public void setServiceNameDefault(String serviceNameDefault) { this.serviceNameDefault = serviceNameDefault; }
      public String getServiceDescriptionResourceKey() { return serviceDescriptionResourceKey; }
      public void setServiceDescriptionResourceKey(String key) { this.serviceDescriptionResourceKey = key; }
      public String getServiceDescriptionDefault() { return serviceDescriptionDefault; }
      public void setServiceDescriptionDefault(String value) { this.serviceDescriptionDefault = value; }
      public String getServiceId() { return serviceId; }
      public void setServiceId(String serviceId) { this.serviceId = serviceId; }
      public String getOwnerId() { return ownerId; }
      public void setOwnerId(String ownerId) { this.ownerId = ownerId; }
      public String getServiceProduct() { return serviceProduct; }
      public void setServiceProduct(String serviceProduct) { this.serviceProduct = serviceProduct; }
      public String getServiceType() { return serviceType; }
      public void setServiceType(String serviceType) { this.serviceType = serviceType; }
      public String getNodeId() { return nodeId; }
      public void setNodeId(String nodeId) { this.nodeId = nodeId; }
   }
}
