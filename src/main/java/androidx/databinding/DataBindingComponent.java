package androidx.databinding;

/**
 * Written by the data binding compiler: the app defines no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
