// Stand-in for the data binding runtime's ViewDataBinding; the app has no bound layouts.
package android.databinding;

public abstract class ViewDataBinding {
}
