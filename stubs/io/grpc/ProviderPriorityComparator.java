// Stand-in for gRPC's comparator of name-resolver providers (an anonymous class in gRPC): orders
// the providers by their priority.
package io.grpc;

import java.util.Comparator;

final class ProviderPriorityComparator implements Comparator<NameResolverProvider> {
    @Override
    public int compare(NameResolverProvider first, NameResolverProvider second) {
        return Integer.compare(first.priority(), second.priority());
    }
}
