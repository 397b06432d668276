// Stand-in for gRPC's internal name-resolver factory (obfuscated, not served): the default-port
// attribute key that NameResolverProvider exposes.
package io.grpc;

public abstract class m {
    public static final o<Integer> b = new o<Integer>("params-default-port");
}
