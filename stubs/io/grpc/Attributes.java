// Stand-in for gRPC's Attributes (see NameResolver): a named key.
package io.grpc;

public final class Attributes {
    public static final class Key<T> {
        private final String name;

        Key(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
