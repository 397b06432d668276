// Stand-in for gRPC's internal attribute key (obfuscated, not served): a named key.
package io.grpc;

public final class o<T> {
    private final String name;

    o(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
