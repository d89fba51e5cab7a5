/*
 * Concrete binding for activity_iap_info. A static id-to-slot map drives one mapBindings pass over
 * the root. The private constructor casts each slot into the parent's fields. Like the other
 * concrete binding in this package, it holds no variables and no observed fields, and its single
 * dirty flag only records whether executeBindings has run since the last invalidateAll.
 */
package com.tp.inappbilling.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tp.inappbilling.R;

public class ActivityIapInfoBindingImpl extends ActivityIapInfoBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root, and ids take slots 1 to 13. The private constructor reads these same
        // indices. For example, R.id.btnCancelSubs is stored in slot 12 and read back as
        // bindings[12].
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivBackground, 1);
        sViewsWithIds.put(R.id.viewContainerIAP, 2);
        sViewsWithIds.put(R.id.ivVip, 3);
        sViewsWithIds.put(R.id.guidelineText, 4);
        sViewsWithIds.put(R.id.tvHope, 5);
        sViewsWithIds.put(R.id.layoutFeature, 6);
        sViewsWithIds.put(R.id.tvRegular, 7);
        sViewsWithIds.put(R.id.tvUnlock, 8);
        sViewsWithIds.put(R.id.tvAdFree, 9);
        sViewsWithIds.put(R.id.viewHelper, 10);
        sViewsWithIds.put(R.id.tvExpired, 11);
        sViewsWithIds.put(R.id.btnCancelSubs, 12);
        sViewsWithIds.put(R.id.ivClose, 13);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ActivityIapInfoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 14 equals the 13 mapped slots plus slot 0 for the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast must match the class of the corresponding view in the layout, or construction
     * throws a ClassCastException.
     */
    private ActivityIapInfoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[12]
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[13]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.view.View) bindings[10]
            );
        // The root has to be a FrameLayout. Its tag is cleared, and then setRootTag links the root
        // back to this binding.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-bits initial value with the one flag used here, and
                // requestRebind then schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored, and the result is true for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag, and no view is updated.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
