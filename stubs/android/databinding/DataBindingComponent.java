// Stand-in for the data binding runtime's DataBindingComponent (real name).
package android.databinding;

public interface DataBindingComponent {
}
