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
 * Providers are found once, in the static initializer, and kept in c, sorted in descending order.
 * d wraps that same list.
 */
public abstract class NameResolverProvider extends m
{
    public static final o<Integer> a;
    private static final List<NameResolverProvider> c;
    private static final m d;
    
    static {
        a = m.b;
        // On Android the loader of this class is used, otherwise the thread context loader. b_2
        // wraps either one to redirect the service file lookup.
        final b_2 serviceResourceClassLoader = new b_2(b() ? NameResolverProvider.class.getClassLoader() : Thread.currentThread().getContextClassLoader());
        Iterable<NameResolverProvider> iterable;
        if (b()) {
            iterable = a(serviceResourceClassLoader);
        }
        else {
            iterable = ServiceLoader.load(NameResolverProvider.class, serviceResourceClassLoader);
        }
        final ArrayList<NameResolverProvider> list = new ArrayList<NameResolverProvider>();
        final Iterator<NameResolverProvider> iterator = iterable.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        // Reversing n's ordering puts the provider that n ranks highest first.
        Collections.sort(list, Collections.reverseOrder(new n()));
        c = Collections.unmodifiableList(list);
        d = new a_2(NameResolverProvider.c);
    }
    
    /**
     * Any failure becomes a ServiceConfigurationError, an Error that escapes the static
     * initializer. This includes a class that is not a NameResolverProvider.
     */
    private static NameResolverProvider a(final Class<?> clazz) {
        try {
            return clazz.asSubclass(NameResolverProvider.class).getConstructor(new Class[0]).newInstance(new Object[0]);
        }
        catch (Throwable cause) {
            final String name = clazz.getName();
            final String value = String.valueOf(cause);
            // 37 is the length of the fixed text, 9 + 28 characters.
            final StringBuilder sb = new StringBuilder(37 + String.valueOf(name).length() + String.valueOf(value).length());
            sb.append("Provider ");
            sb.append(name);
            sb.append(" could not be instantiated: ");
            sb.append(value);
            throw new ServiceConfigurationError(sb.toString(), cause);
        }
    }
    
    private static Iterable<NameResolverProvider> a(final ClassLoader classLoader) {
        final ArrayList<NameResolverProvider> list = new ArrayList<NameResolverProvider>();
        try {
            // Only a missing class is tolerated, and it leaves the list empty.
            list.add(a(Class.forName("io.grpc.internal.DnsNameResolverProvider", true, classLoader)));
        }
        catch (ClassNotFoundException ex) {}
        return list;
    }
    
    private static boolean b() {
        boolean b = false;
        try {
            // A null loader means the bootstrap loader, and false skips class initialization.
            Class.forName("android.app.Application", false, null);
            b = true;
        }
        catch (Exception ex) {}
        return b;
    }
    
    protected abstract int a();
    
    static final class a_2 extends m
    {
        private final List<NameResolverProvider> a;
        
        public a_2(final List<NameResolverProvider> a) {
            this.a = a;
        }
    }
    
    static final class b_2 extends ClassLoader
    {
        private final String a;
        private final String b;
        
        public b_2(final ClassLoader classLoader) {
            super(classLoader);
            this.a = "META-INF/services/io.grpc.NameResolverProvider";
            this.b = "HACKED-META-INF/services/io.grpc.NameResolverProvider";
        }
        
        @Override
        protected final URL findResource(final String s) {
            if ("META-INF/services/io.grpc.NameResolverProvider".equals(s)) {
                return this.getParent().getResource("HACKED-META-INF/services/io.grpc.NameResolverProvider");
            }
            return super.findResource(s);
        }
        
        @Override
        protected final Enumeration<URL> findResources(final String s) throws IOException {
            if ("META-INF/services/io.grpc.NameResolverProvider".equals(s)) {
                return this.getParent().getResources("HACKED-META-INF/services/io.grpc.NameResolverProvider");
            }
            return super.findResources(s);
        }
        
        @Override
        public final Class<?> loadClass(final String s) throws ClassNotFoundException {
            return this.getParent().loadClass(s);
        }
    }
}
