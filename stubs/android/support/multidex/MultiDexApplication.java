// Stand-in for the support library's MultiDexApplication; the platform loads all dex files itself.
package android.support.multidex;

public class MultiDexApplication extends android.app.Application {
}
