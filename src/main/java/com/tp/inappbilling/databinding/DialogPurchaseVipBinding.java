/*
 * Declares the typed binding for the VIP purchase dialog, with one field for each view that has an
 * id; the concrete subclass's constructor fills them once. The inflate overloads all lead to
 * inflateInternal with the layout fixed, and the bind overloads attach to a view tree that is
 * already inflated. Overloads without a component argument pass DataBindingUtil's default
 * component.
 */
package com.tp.inappbilling.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.R;

/**
 * Binding for the dialog_purchase_vip layout, with one final field per view that has an id.
 */
public abstract class DialogPurchaseVipBinding extends ViewDataBinding {
  @NonNull
  public final Button btnReward;

  @NonNull
  public final Button btnVip;

  @NonNull
  public final Button btnVip3;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ProgressBar loadingChangeUI;

  @NonNull
  public final TextView tvCounting;

  /**
   * _localFieldCount is the number of observable fields the subclass watches.
   * DialogPurchaseVipBindingImpl passes 0 here.
   */
  protected DialogPurchaseVipBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnReward, Button btnVip, Button btnVip3, ImageView imgClose, ProgressBar loadingChangeUI, TextView tvCounting) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnReward = btnReward;
    this.btnVip = btnVip;
    this.btnVip3 = btnVip3;
    this.imgClose = imgClose;
    this.loadingChangeUI = loadingChangeUI;
    this.tvCounting = tvCounting;
  }

  @NonNull
  public static DialogPurchaseVipBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the overload that passes a null parent with attachToRoot false, so the new tree
    // stays detached and its root layout params are not resolved against any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogPurchaseVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a non-null root and attachToRoot true, the inflated tree is added to root; with a null
    // root it stays detached either way.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate overload ends here, with the layout fixed to dialog_purchase_vip.
   */
  @Deprecated
  @NonNull
  public static DialogPurchaseVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogPurchaseVipBinding>inflateInternal(inflater, R.layout.dialog_purchase_vip, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static DialogPurchaseVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogPurchaseVipBinding>inflateInternal(inflater, R.layout.dialog_purchase_vip, null, false, component);
  }

  /**
   * The view must be the root of dialog_purchase_vip, or the cast below fails.
   */
  public static DialogPurchaseVipBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogPurchaseVipBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binder mapper which concrete binding class to build for this view
    // tree.
    return (DialogPurchaseVipBinding)bind(component, view, R.layout.dialog_purchase_vip);
  }
}
