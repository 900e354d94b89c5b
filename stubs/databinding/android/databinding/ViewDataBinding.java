// Stand-in for the data-binding 3.1 runtime, which is not served here.
package android.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View mRoot;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    /** Puts the variables' values into the views; a layout without variables has nothing to put. */
    protected void executeBindings() {
    }

    /** Called by each variable's setter: the views show the new value at once. */
    protected void requestRebind() {
        executeBindings();
    }
}
