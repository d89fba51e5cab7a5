/*
 * Gives typed access to the views of the activity_iap layout and provides static factories that
 * either inflate that layout or attach to a view already inflated from it. The overloads without a
 * component argument fetch DataBindingUtil's default component and delegate to the deprecated
 * overloads. Those pass R.layout.activity_iap to ViewDataBinding.inflateInternal or bind, and the
 * library then builds the concrete subclass. That subclass locates each view and hands it to the
 * protected constructor. Because every field is final, the view references are fixed once
 * construction finishes and stay fixed for the life of the binding.
 */
package com.tp.inappbilling.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.R;

public abstract class ActivityIapBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout btnStartTrial;

  @NonNull
  public final Group groupNoel;

  @NonNull
  public final Group groupSaleOff;

  /**
   * guideline1 and guideline3 are typed only as View, unlike guideline2 below, so callers get just
   * the base View API on them.
   */
  @NonNull
  public final View guideline1;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final View guideline3;

  @NonNull
  public final AppCompatImageView ivBackground;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final AppCompatImageView ivNoel;

  @NonNull
  public final LinearLayout layoutFeature;

  /**
   * rdbMonth and rdbYear are plain ImageViews rather than radio buttons, so any checked state has
   * to be shown by changing their images.
   */
  @NonNull
  public final ImageView rdbMonth;

  @NonNull
  public final ImageView rdbYear;

  @NonNull
  public final AppCompatTextView text1;

  @NonNull
  public final AppCompatTextView tvAdFree;

  @NonNull
  public final AppCompatTextView tvAutoRenew;

  @NonNull
  public final AppCompatTextView tvChoosePlan;

  @NonNull
  public final AppCompatTextView tvHeaderMonth;

  @NonNull
  public final AppCompatTextView tvHeaderYear;

  @NonNull
  public final AppCompatTextView tvMonthly;

  @NonNull
  public final AppCompatTextView tvMonthlyPrice;

  @NonNull
  public final AppCompatTextView tvNoel;

  @NonNull
  public final AppCompatTextView tvRegular;

  @NonNull
  public final AppCompatTextView tvSaleOffCountdown;

  @NonNull
  public final AppCompatTextView tvSaleOffCountdownPrefix;

  @NonNull
  public final AppCompatTextView tvSaleOffPrice;

  @NonNull
  public final AppCompatTextView tvSaleRate;

  @NonNull
  public final AppCompatTextView tvTermOfUse;

  @NonNull
  public final AppCompatTextView tvUnlock;

  @NonNull
  public final AppCompatTextView tvYearSave;

  @NonNull
  public final AppCompatTextView tvYearly;

  @NonNull
  public final AppCompatTextView tvYearlyPrice;

  @NonNull
  public final View viewBlack;

  @NonNull
  public final View viewBlackYear;

  @NonNull
  public final ConstraintLayout viewContainerIAP;

  @NonNull
  public final View viewHelper;

  @NonNull
  public final ConstraintLayout viewMonth;

  @NonNull
  public final ConstraintLayout viewSaleOffPrice;

  @NonNull
  public final ConstraintLayout viewYear;

  /**
   * Only subclasses call this. They pass each located view in this exact parameter order.
   * _localFieldCount is the number of observable fields the binding tracks, and the subclass
   * passes 0. Each view is stored as given, so a wrong type in any slot fails in the subclass's
   * cast before this constructor runs.
   */
  protected ActivityIapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout btnStartTrial, Group groupNoel, Group groupSaleOff, View guideline1,
      Guideline guideline2, View guideline3, AppCompatImageView ivBackground,
      AppCompatImageView ivClose, AppCompatImageView ivNoel, LinearLayout layoutFeature,
      ImageView rdbMonth, ImageView rdbYear, AppCompatTextView text1, AppCompatTextView tvAdFree,
      AppCompatTextView tvAutoRenew, AppCompatTextView tvChoosePlan, AppCompatTextView tvHeaderMonth,
      AppCompatTextView tvHeaderYear, AppCompatTextView tvMonthly, AppCompatTextView tvMonthlyPrice,
      AppCompatTextView tvNoel, AppCompatTextView tvRegular, AppCompatTextView tvSaleOffCountdown,
      AppCompatTextView tvSaleOffCountdownPrefix, AppCompatTextView tvSaleOffPrice,
      AppCompatTextView tvSaleRate, AppCompatTextView tvTermOfUse, AppCompatTextView tvUnlock,
      AppCompatTextView tvYearSave, AppCompatTextView tvYearly, AppCompatTextView tvYearlyPrice,
      View viewBlack, View viewBlackYear, ConstraintLayout viewContainerIAP, View viewHelper,
      ConstraintLayout viewMonth, ConstraintLayout viewSaleOffPrice, ConstraintLayout viewYear) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnStartTrial = btnStartTrial;
    this.groupNoel = groupNoel;
    this.groupSaleOff = groupSaleOff;
    this.guideline1 = guideline1;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.ivBackground = ivBackground;
    this.ivClose = ivClose;
    this.ivNoel = ivNoel;
    this.layoutFeature = layoutFeature;
    this.rdbMonth = rdbMonth;
    this.rdbYear = rdbYear;
    this.text1 = text1;
    this.tvAdFree = tvAdFree;
    this.tvAutoRenew = tvAutoRenew;
    this.tvChoosePlan = tvChoosePlan;
    this.tvHeaderMonth = tvHeaderMonth;
    this.tvHeaderYear = tvHeaderYear;
    this.tvMonthly = tvMonthly;
    this.tvMonthlyPrice = tvMonthlyPrice;
    this.tvNoel = tvNoel;
    this.tvRegular = tvRegular;
    this.tvSaleOffCountdown = tvSaleOffCountdown;
    this.tvSaleOffCountdownPrefix = tvSaleOffCountdownPrefix;
    this.tvSaleOffPrice = tvSaleOffPrice;
    this.tvSaleRate = tvSaleRate;
    this.tvTermOfUse = tvTermOfUse;
    this.tvUnlock = tvUnlock;
    this.tvYearSave = tvYearSave;
    this.tvYearly = tvYearly;
    this.tvYearlyPrice = tvYearlyPrice;
    this.viewBlack = viewBlack;
    this.viewBlackYear = viewBlackYear;
    this.viewContainerIAP = viewContainerIAP;
    this.viewHelper = viewHelper;
    this.viewMonth = viewMonth;
    this.viewSaleOffPrice = viewSaleOffPrice;
    this.viewYear = viewYear;
  }

  /**
   * Inflates without a parent. With no root, LayoutInflater gives the top view no parent
   * LayoutParams, so this suits setContentView rather than adding the view into an existing
   * container.
   */
  @NonNull
  public static ActivityIapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A non-null root supplies the LayoutParams for the top view even when attachToRoot is false.
   * With attachToRoot true, the view is also added to root.
   */
  @NonNull
  public static ActivityIapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate overload ends here, and the layout id is fixed to activity_iap. Passing a null
   * component behaves like having no DataBindingComponent.
   */
  @Deprecated
  @NonNull
  public static ActivityIapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityIapBinding>inflateInternal(inflater, R.layout.activity_iap, root, attachToRoot, component);
  }

  /**
   * Same as the four-argument overload with root null and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static ActivityIapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityIapBinding>inflateInternal(inflater, R.layout.activity_iap, null, false, component);
  }

  /**
   * Attaches to a view hierarchy that already exists, for example one set through setContentView,
   * instead of inflating a new one.
   */
  public static ActivityIapBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Delegates to ViewDataBinding.bind with the activity_iap layout id and casts the result to this
   * type.
   */
  @Deprecated
  public static ActivityIapBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityIapBinding)bind(component, view, R.layout.activity_iap);
  }
}
