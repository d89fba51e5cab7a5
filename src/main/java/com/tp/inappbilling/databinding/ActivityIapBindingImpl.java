/*
 * Concrete binding for activity_iap. It maps each id-bearing view to a fixed index, collects the
 * views in one pass over the root's tree, and stores them through the parent constructor. No
 * variables or observable fields are tracked. The dirty flag only follows the sequence of
 * invalidateAll, then the scheduled rebind, then executeBindings clearing the flag. The flag is
 * read and written under the instance lock in invalidateAll, hasPendingBindings and
 * executeBindings.
 */
package com.tp.inappbilling.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tp.inappbilling.R;

public class ActivityIapBindingImpl extends ActivityIapBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // A null value means this layout declares no included layouts to bind.
        sIncludes = null;
        // Maps each view id to its slot in the bindings array built by mapBindings. Slot 0 is kept
        // for the root, and ids fill slots 1 to 38. The private constructor reads these same
        // slots, so if an index changes here it must change there too. For example,
        // R.id.btnStartTrial goes to slot 34 and comes back as bindings[34] cast to LinearLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ivBackground, 1);
        sViewsWithIds.put(R.id.viewContainerIAP, 2);
        sViewsWithIds.put(R.id.text1, 3);
        sViewsWithIds.put(R.id.guideline1, 4);
        sViewsWithIds.put(R.id.guideline3, 5);
        sViewsWithIds.put(R.id.layoutFeature, 6);
        sViewsWithIds.put(R.id.tvRegular, 7);
        sViewsWithIds.put(R.id.tvUnlock, 8);
        sViewsWithIds.put(R.id.tvAdFree, 9);
        sViewsWithIds.put(R.id.tvNoel, 10);
        sViewsWithIds.put(R.id.tvChoosePlan, 11);
        sViewsWithIds.put(R.id.viewSaleOffPrice, 12);
        sViewsWithIds.put(R.id.tvSaleRate, 13);
        sViewsWithIds.put(R.id.tvSaleOffPrice, 14);
        sViewsWithIds.put(R.id.guideline2, 15);
        sViewsWithIds.put(R.id.viewMonth, 16);
        sViewsWithIds.put(R.id.tvHeaderMonth, 17);
        sViewsWithIds.put(R.id.viewBlack, 18);
        sViewsWithIds.put(R.id.rdbMonth, 19);
        sViewsWithIds.put(R.id.tvMonthly, 20);
        sViewsWithIds.put(R.id.tvMonthlyPrice, 21);
        sViewsWithIds.put(R.id.viewYear, 22);
        sViewsWithIds.put(R.id.tvHeaderYear, 23);
        sViewsWithIds.put(R.id.viewBlackYear, 24);
        sViewsWithIds.put(R.id.rdbYear, 25);
        sViewsWithIds.put(R.id.tvYearly, 26);
        sViewsWithIds.put(R.id.tvYearlyPrice, 27);
        sViewsWithIds.put(R.id.tvYearSave, 28);
        sViewsWithIds.put(R.id.ivNoel, 29);
        sViewsWithIds.put(R.id.tvSaleOffCountdown, 30);
        sViewsWithIds.put(R.id.tvSaleOffCountdownPrefix, 31);
        sViewsWithIds.put(R.id.groupSaleOff, 32);
        sViewsWithIds.put(R.id.groupNoel, 33);
        sViewsWithIds.put(R.id.btnStartTrial, 34);
        sViewsWithIds.put(R.id.viewHelper, 35);
        sViewsWithIds.put(R.id.tvAutoRenew, 36);
        sViewsWithIds.put(R.id.tvTermOfUse, 37);
        sViewsWithIds.put(R.id.ivClose, 38);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    /**
     * The count 39 equals the 38 mapped slots plus slot 0 for the root. A smaller count would make
     * the higher indices fall outside the array.
     */
    public ActivityIapBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    /**
     * Casts each slot to the type the parent constructor expects, passing 0 as the observable
     * field count. If a view in the layout has a different class from its cast, a
     * ClassCastException is thrown here.
     */
    private ActivityIapBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[34]
            , (androidx.constraintlayout.widget.Group) bindings[33]
            , (androidx.constraintlayout.widget.Group) bindings[32]
            , (android.view.View) bindings[4]
            , (androidx.constraintlayout.widget.Guideline) bindings[15]
            , (android.view.View) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[38]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[29]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.ImageView) bindings[25]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[36]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[30]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[31]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[37]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[28]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[27]
            , (android.view.View) bindings[18]
            , (android.view.View) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.view.View) bindings[35]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            );
        // Slot 0 holds the root, which must be a FrameLayout or the cast fails.
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view so that later binding lookups for that view return
        // this object. The root's own tag is cleared on the line above.
        setRootTag(root);
        // Called after the field initializer has set mDirtyFlags to all bits set. This narrows the
        // flag to bit 1 and schedules the first rebind.
        invalidateAll();
    }

    /**
     * Any non-zero value of mDirtyFlags counts as pending. Setting it to 0x1L, which is the single
     * flag this binding uses, and then calling requestRebind queues executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Has no child bindings to check, so the result depends only on whether executeBindings has
     * cleared the flag since the last invalidateAll.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Holds no variables. The value is ignored and true is returned for every variableId.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * No fields are observed, since the local field count is 0, so a change never marks this
     * binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Updates no views. It only resets the flag, after which hasPendingBindings returns false
     * until the next invalidateAll.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
