// Stand-in for the sync framework's gRPC server start; checking that callers belong to the groups is sign-in and
// is not rebuilt.
package com.vmware.sync;

import io.grpc.BindableService;
import io.grpc.Grpc;
import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.ServerBuilder;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GrpcUtils {
   private static final Log logger = LogFactory.getLog(GrpcUtils.class);

   public static Server startGrpcServerForGroupValidation(int port, List<BindableService> services, String serverName,
         Set<String> groups) throws IOException {
      ServerBuilder<?> builder = Grpc.newServerBuilderForPort(port, InsecureServerCredentials.create());
      services.stream().filter(Objects::nonNull).forEach(builder::addService);
      Server server = builder.build().start();
      String names = server.getServices().stream()
            .map(service -> service.getServiceDescriptor().getName()).collect(Collectors.joining(", "));
      logger.info(String.format("gRPC server %s listening on port %s with services [%s] for groups %s",
            serverName, port, names, groups));
      return server;
   }
}
