// Stand-in for the support library's LruCache (obfuscated name a.b.g.h.g): the platform LruCache does the work.
package a.b.g.h;

public class g<K, V> extends android.util.LruCache<K, V> {
    public g(int maxSize) {
        super(maxSize);
    }
}
