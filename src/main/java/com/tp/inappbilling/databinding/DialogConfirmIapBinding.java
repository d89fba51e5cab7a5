/*
 * An abstract data-binding class for the confirm-purchase dialog. Its constructor, called by a
 * subclass, fills one final field for each view with an id. Static inflate and bind methods are
 * the entry points. Overloads without a component use the default DataBindingComponent, and every
 * inflate path ends in inflateInternal with dialog_confirm_iap.
 */
package com.tp.inappbilling.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.R;

/**
 * Binding for the dialog_confirm_iap layout, with one final field per view that has an id.
 */
public abstract class DialogConfirmIapBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnNo;

  @NonNull
  public final TextView btnYes;

  @NonNull
  public final ConstraintLayout containerConstraintLayout;

  @NonNull
  public final AppCompatTextView description1;

  @NonNull
  public final TextView description2;

  protected DialogConfirmIapBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnNo, TextView btnYes, ConstraintLayout containerConstraintLayout,
      AppCompatTextView description1, TextView description2) {
    // The local field count tells the base class how many observable fields the subclass watches.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNo = btnNo;
    this.btnYes = btnYes;
    this.containerConstraintLayout = containerConstraintLayout;
    this.description1 = description1;
    this.description2 = description2;
  }

  @NonNull
  public static DialogConfirmIapBinding inflate(@NonNull LayoutInflater inflater) {
    // Goes through the component overload, so the view is inflated with no parent and is not
    // attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static DialogConfirmIapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the caller's root and attach flag through, with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Every inflate overload ends here, with the layout fixed to dialog_confirm_iap.
   */
  @Deprecated
  @NonNull
  public static DialogConfirmIapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<DialogConfirmIapBinding>inflateInternal(inflater, R.layout.dialog_confirm_iap, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static DialogConfirmIapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and false mean the layout params of the XML root are not resolved against any
    // parent.
    return ViewDataBinding.<DialogConfirmIapBinding>inflateInternal(inflater, R.layout.dialog_confirm_iap, null, false, component);
  }

  /**
   * The view must be the root of dialog_confirm_iap, or the cast below fails.
   */
  public static DialogConfirmIapBinding bind(@NonNull View view) {
    // Uses the default component when the caller supplies none.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogConfirmIapBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is passed so that the binding found or created matches dialog_confirm_iap.
    return (DialogConfirmIapBinding)bind(component, view, R.layout.dialog_confirm_iap);
  }
}
