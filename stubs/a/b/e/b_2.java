// Stand-in for the support library's MultiDexApplication (obfuscated name a.b.e.b_2); the platform loads all dex files itself.
package a.b.e;

public class b_2 extends android.app.Application {
}
