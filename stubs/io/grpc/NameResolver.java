// Stand-in for gRPC's NameResolver (io.grpc:grpc-api is served, but its NameResolver.Factory is
// abstract, and NameResolverProvider's own factory does not implement it): the default-port
// attribute key that NameResolverProvider exposes.
package io.grpc;

public abstract class NameResolver {
    public abstract static class Factory {
        public static final Attributes.Key<Integer> PARAMS_DEFAULT_PORT =
                new Attributes.Key<Integer>("params-default-port");
    }
}
