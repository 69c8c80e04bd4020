/* Stand-in for data binding's DataBindingComponent (android.databinding runtime 3.1.4, not served). */
package android.databinding;

public interface DataBindingComponent {
}
