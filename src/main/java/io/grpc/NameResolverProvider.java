/*
 * Finds every NameResolverProvider once, when the class is initialized, and keeps them in one
 * shared list. Off Android it uses ServiceLoader; on Android it tries a single provider class by
 * name. Both paths read through HackedClassLoader, which sends requests for this provider's
 * service file to a second resource path. A provider that cannot be created makes the error escape
 * the static initializer, so the class fails to initialize.
 */
package io.grpc;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Providers are found once, in the static initializer, and kept in providers, sorted in descending
 * order. factory wraps that same list.
 */
public abstract class NameResolverProvider extends NameResolver.Factory
{
    /**
     * Re-exports the default-port key of NameResolver.Factory under this class, so callers can
     * reach the same key object from here.
     */
    public static final Attributes.Key<Integer> PARAMS_DEFAULT_PORT;
    private static final List<NameResolverProvider> providers;
    private static final NameResolver.Factory factory;
    
    static {
        PARAMS_DEFAULT_PORT = NameResolver.Factory.PARAMS_DEFAULT_PORT;
        // On Android the loader of this class is used, otherwise the thread context loader.
        // HackedClassLoader wraps either one to redirect the service file lookup.
        final HackedClassLoader serviceResourceClassLoader = new HackedClassLoader(isAndroid() ? NameResolverProvider.class.getClassLoader() : Thread.currentThread().getContextClassLoader());
        Iterable<NameResolverProvider> iterable;
        if (isAndroid()) {
            iterable = getCandidatesViaHardCoded(serviceResourceClassLoader);
        }
        else {
            // ServiceLoader creates the providers lazily while the loop below iterates, so
            // failures to create one surface there.
            iterable = ServiceLoader.load(NameResolverProvider.class, serviceResourceClassLoader);
        }
        final ArrayList<NameResolverProvider> list = new ArrayList<NameResolverProvider>();
        final Iterator<NameResolverProvider> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        // The reversed ordering puts the provider with the highest priority first.
        Collections.sort(list, Collections.reverseOrder(new ProviderPriorityComparator()));
        providers = Collections.unmodifiableList(list);
        factory = new NameResolverFactory(NameResolverProvider.providers);
    }
    
    /**
     * Uses the public no-argument constructor and wraps any Throwable in
     * ServiceConfigurationError, the same error type ServiceLoader throws. Failures look the same
     * on both paths.
     */
    private static NameResolverProvider create(final Class<?> clazz) {
        try {
            return clazz.asSubclass(NameResolverProvider.class).getConstructor().newInstance();
        }
        catch (Throwable cause) {
            throw new ServiceConfigurationError("Provider " + clazz.getName() + " could not be instantiated: " + cause, cause);
        }
    }
    
    /**
     * Only one named class is tried. If it is missing, the list is empty and providers ends up
     * empty. Errors from create still propagate.
     */
    private static Iterable<NameResolverProvider> getCandidatesViaHardCoded(final ClassLoader classLoader) {
        final ArrayList<NameResolverProvider> list = new ArrayList<NameResolverProvider>();
        try {
            list.add(create(Class.forName("io.grpc.internal.DnsNameResolverProvider", true, classLoader)));
        }
        catch (ClassNotFoundException ex) {}
        return list;
    }
    
    /**
     * Looks up an Android framework class through the bootstrap loader (null) without initializing
     * it. Any Exception, such as ClassNotFoundException, means the code is not on Android.
     */
    private static boolean isAndroid() {
        boolean android = false;
        try {
            Class.forName("android.app.Application", false, null);
            android = true;
        }
        catch (Exception ex) {}
        return android;
    }
    
    protected abstract int priority();
    
    static final class NameResolverFactory extends NameResolver.Factory
    {
        private final List<NameResolverProvider> providers;
        
        public NameResolverFactory(final List<NameResolverProvider> providers) {
            // Keeps the list reference it is given. Here that is the unmodifiable providers list,
            // so the factory and the class share the same list.
            this.providers = providers;
        }
    }
    
    static final class HackedClassLoader extends ClassLoader
    {
        private final String serviceFile;
        private final String hackedServiceFile;
        
        public HackedClassLoader(final ClassLoader classLoader) {
            super(classLoader);
            this.serviceFile = "META-INF/services/io.grpc.NameResolverProvider";
            this.hackedServiceFile = "HACKED-META-INF/services/io.grpc.NameResolverProvider";
        }
        
        @Override
        protected final URL findResource(final String s) {
            // Only the exact service file name is swapped for the second path, and that path is
            // resolved through the parent. Any other name gets ClassLoader's default lookup.
            if ("META-INF/services/io.grpc.NameResolverProvider".equals(s)) {
                return this.getParent().getResource("HACKED-META-INF/services/io.grpc.NameResolverProvider");
            }
            return super.findResource(s);
        }
        
        @Override
        protected final Enumeration<URL> findResources(final String s) throws IOException {
            if ("META-INF/services/io.grpc.NameResolverProvider".equals(s)) {
                // Same swap as findResource for multi-resource lookups, which ServiceLoader uses
                // to collect every matching service file.
                return this.getParent().getResources("HACKED-META-INF/services/io.grpc.NameResolverProvider");
            }
            return super.findResources(s);
        }
        
        @Override
        public final Class<?> loadClass(final String s) throws ClassNotFoundException {
            // Sends every class load to the parent, so provider classes named in the service files
            // are defined by the wrapped loader and not by this one.
            return this.getParent().loadClass(s);
        }
    }
}
