// Stand-in for the data binding runtime's ViewDataBinding (real name); the app has no bound layouts.
package android.databinding;

public abstract class ViewDataBinding {
}
