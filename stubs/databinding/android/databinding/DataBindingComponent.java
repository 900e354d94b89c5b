// Stand-in for the data-binding 3.1 runtime, which is not served here.
package android.databinding;

public interface DataBindingComponent {
}
