// Stand-in for gRPC's internal provider comparator (obfuscated, not served): orders the
// name-resolver providers by their priority a().
package io.grpc;

import java.util.Comparator;

final class n implements Comparator<NameResolverProvider> {
    @Override
    public int compare(NameResolverProvider first, NameResolverProvider second) {
        return Integer.compare(first.a(), second.a());
    }
}
