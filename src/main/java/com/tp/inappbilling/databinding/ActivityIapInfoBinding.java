/*
 * Gives typed access to the views of the activity_iap_info layout. Its static factories inflate
 * that layout or attach to an existing view of it. The overloads without a component fetch
 * DataBindingUtil's default component and forward to the deprecated overloads, which pass
 * R.layout.activity_iap_info to ViewDataBinding.inflateInternal or bind. The library creates the
 * concrete subclass, and that subclass fills the final fields through the protected constructor.
 */
package com.tp.inappbilling.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.R;

public abstract class ActivityIapInfoBinding extends ViewDataBinding {
  /**
   * btnCancelSubs is a plain TextView, so any click handling has to be attached by the caller.
   */
  @NonNull
  public final TextView btnCancelSubs;

  @NonNull
  public final Guideline guidelineText;

  @NonNull
  public final AppCompatImageView ivBackground;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ImageView ivVip;

  @NonNull
  public final LinearLayout layoutFeature;

  @NonNull
  public final AppCompatTextView tvAdFree;

  @NonNull
  public final AppCompatTextView tvExpired;

  @NonNull
  public final AppCompatTextView tvHope;

  @NonNull
  public final AppCompatTextView tvRegular;

  @NonNull
  public final AppCompatTextView tvUnlock;

  @NonNull
  public final ConstraintLayout viewContainerIAP;

  @NonNull
  public final View viewHelper;

  /**
   * Subclasses pass the located views in this parameter order, along with the observable field
   * count, which the subclass sets to 0. The views are stored unchanged.
   */
  protected ActivityIapInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCancelSubs, Guideline guidelineText, AppCompatImageView ivBackground,
      AppCompatImageView ivClose, ImageView ivVip, LinearLayout layoutFeature,
      AppCompatTextView tvAdFree, AppCompatTextView tvExpired, AppCompatTextView tvHope,
      AppCompatTextView tvRegular, AppCompatTextView tvUnlock,
      ConstraintLayout viewContainerIAP, View viewHelper) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancelSubs = btnCancelSubs;
    this.guidelineText = guidelineText;
    this.ivBackground = ivBackground;
    this.ivClose = ivClose;
    this.ivVip = ivVip;
    this.layoutFeature = layoutFeature;
    this.tvAdFree = tvAdFree;
    this.tvExpired = tvExpired;
    this.tvHope = tvHope;
    this.tvRegular = tvRegular;
    this.tvUnlock = tvUnlock;
    this.viewContainerIAP = viewContainerIAP;
    this.viewHelper = viewHelper;
  }

  /**
   * Inflates without a parent, so the top view gets no LayoutParams from a container.
   */
  @NonNull
  public static ActivityIapInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A non-null root supplies LayoutParams for the top view. attachToRoot also decides whether the
   * view is added to root.
   */
  @NonNull
  public static ActivityIapInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * All inflate overloads end here, with the layout id fixed to activity_iap_info.
   */
  @Deprecated
  @NonNull
  public static ActivityIapInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityIapInfoBinding>inflateInternal(inflater, R.layout.activity_iap_info, root, attachToRoot, component);
  }

  /**
   * Equivalent to the four-argument form with a null root and attachToRoot false.
   */
  @Deprecated
  @NonNull
  public static ActivityIapInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityIapInfoBinding>inflateInternal(inflater, R.layout.activity_iap_info, null, false, component);
  }

  /**
   * Binds to a hierarchy that was already inflated from activity_iap_info.
   */
  public static ActivityIapInfoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Forwards to ViewDataBinding.bind with this layout's id and casts the result.
   */
  @Deprecated
  public static ActivityIapInfoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityIapInfoBinding)bind(component, view, R.layout.activity_iap_info);
  }
}
