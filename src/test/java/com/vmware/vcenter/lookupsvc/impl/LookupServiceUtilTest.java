/*
 * Pins down which parts of a registration Info feed LookupServiceUtil.generateHashCode, and checks
 * the message of validateCondition. The helpers fix service id and type, so each assertion varies
 * one thing. Key order, endpoint order and the domainType property must leave the hash unchanged.
 * Node id, endpoint count, values swapped between keys, a value moved between Info and endpoint,
 * and trust/url pairings must change it.
 */
package com.vmware.vcenter.lookupsvc.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.vmware.vim.lookup.ServiceRegistrationTypes.Endpoint;
import com.vmware.vim.lookup.ServiceRegistrationTypes.Info;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class LookupServiceUtilTest {
   private static Endpoint endpoint(String trust, String key, String value) {
      Endpoint endpoint = new Endpoint();
      endpoint.setSslTrust(List.of(trust));
      endpoint.setAuxProperties(Map.of(key, value));
      return endpoint;
   }

   /**
    * Keys go into a LinkedHashMap in the caller's order, so swapping firstKey and secondKey
    * changes iteration order but not the pairs; the map stays mutable for the swapped and moved
    * cases below.
    */
   private static Info info(String domainType, String firstKey, String secondKey, Endpoint... endpoints) {
      Map<String, String> properties = new LinkedHashMap<>();
      properties.put(firstKey, firstKey + "-value");
      properties.put(secondKey, secondKey + "-value");
      properties.put("domainType", domainType);
      Info info = new Info();
      info.setAuxProperties(properties);
      info.setServiceEndpoints(Arrays.asList(endpoints));
      info.setServiceId("svc-1");
      info.setServiceType("sso:sts");
      return info;
   }

   @Test
   void hashIgnoresOrderAndDomainTypeButNotFields() {
      Endpoint first = endpoint("trust-1", "url", "https://a");
      Endpoint second = endpoint("trust-2", "url", "https://b");
      int hash = LookupServiceUtil.generateHashCode(info("LOCAL", "a", "b", first, second));

      // Reversed insertion order, reversed endpoints and REMOTE instead of LOCAL still give the
      // same hash.
      assertEquals(hash, LookupServiceUtil.generateHashCode(info("REMOTE", "b", "a", second, first)));

      Info changed = info("LOCAL", "a", "b", first, second);
      changed.setNodeId("node-2");
      assertNotEquals(hash, LookupServiceUtil.generateHashCode(changed));
      assertNotEquals(hash, LookupServiceUtil.generateHashCode(info("LOCAL", "a", "b", first)));

      Info swapped = info("LOCAL", "a", "b", first, second);
      swapped.getAuxProperties().put("a", "b-value");
      swapped.getAuxProperties().put("b", "a-value");
      assertNotEquals(hash, LookupServiceUtil.generateHashCode(swapped));
      Endpoint trustOnly = new Endpoint();
      trustOnly.setSslTrust(List.of("trust-1"));
      Info moved = info("LOCAL", "a", "b", trustOnly, second);
      // The url leaves the first endpoint's aux properties and reappears in the Info's; the same
      // string in another place must change the hash.
      moved.getAuxProperties().put("url", "https://a");
      assertNotEquals(hash, LookupServiceUtil.generateHashCode(moved));
      // Same trusts and urls overall, but each trust is paired with the other url, so the hash
      // must depend on the pairing within an endpoint.
      assertNotEquals(hash, LookupServiceUtil.generateHashCode(info("LOCAL", "a", "b",
            endpoint("trust-2", "url", "https://a"), endpoint("trust-1", "url", "https://b"))));
   }

   @Test
   void hashSkipsNullFields() {
      Info bare = new Info();
      bare.setServiceId("svc-1");
      Info withNulls = new Info();
      withNulls.setServiceId("svc-1");
      withNulls.setServiceEndpoints(List.of(new Endpoint()));

      // An Endpoint whose fields are all null must hash like having no endpoint list at all.
      assertEquals(LookupServiceUtil.generateHashCode(bare), LookupServiceUtil.generateHashCode(withNulls));
   }

   @Test
   void validateConditionThrowsOnlyWhenFalse() {
      LookupServiceUtil.validateCondition(true, "holds");
      IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> LookupServiceUtil.validateCondition(false, "port set"));
      assertEquals("Required condition is false: port set", e.getMessage());
   }
}
