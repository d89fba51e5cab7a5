/*
 * Resolves data-binding requests for five layouts. getDataBinder turns an R.layout id into a small
 * internal code through INTERNAL_LAYOUT_ID_LOOKUP. It then checks the root view's tag against the
 * expected "layout/<name>_0" string and builds the matching binding class. getLayoutId goes the
 * other way, from tag to layout id, through InnerLayoutIdLookup, and convertBrIdToString reads
 * InnerBrLookup. The two layout tables must list the same layouts, or a layout resolves in one
 * direction only.
 */
package com.tp.inappbilling;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tp.inappbilling.databinding.ActivityIapBindingImpl;
import com.tp.inappbilling.databinding.ActivityIapInfoBindingImpl;
import com.tp.inappbilling.databinding.DialogConfirmCancelIapBindingImpl;
import com.tp.inappbilling.databinding.DialogConfirmIapBindingImpl;
import com.tp.inappbilling.databinding.DialogPurchaseVipBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal codes start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder reads 0 as "not one of these layouts".
   */
  private static final int LAYOUT_ACTIVITYIAP = 1;

  private static final int LAYOUT_ACTIVITYIAPINFO = 2;

  private static final int LAYOUT_DIALOGCONFIRMCANCELIAP = 3;

  private static final int LAYOUT_DIALOGCONFIRMIAP = 4;

  private static final int LAYOUT_DIALOGPURCHASEVIP = 5;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_iap, LAYOUT_ACTIVITYIAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_iap_info, LAYOUT_ACTIVITYIAPINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_confirm_cancel_iap, LAYOUT_DIALOGCONFIRMCANCELIAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_confirm_iap, LAYOUT_DIALOGCONFIRMIAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_purchase_vip, LAYOUT_DIALOGPURCHASEVIP);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.dialog_confirm_iap maps to 4, the tag "layout/dialog_confirm_iap_0"
    // matches, and a DialogConfirmIapBindingImpl is returned. An unknown id gives 0 and falls
    // through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag fails with a RuntimeException instead of returning
      // null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYIAP: {
          // Only this exact tag string is accepted; any other tag for a known layout raises
          // IllegalArgumentException.
          if ("layout/activity_iap_0".equals(tag)) {
            return new ActivityIapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_iap is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIAPINFO: {
          if ("layout/activity_iap_info_0".equals(tag)) {
            return new ActivityIapInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_iap_info is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONFIRMCANCELIAP: {
          if ("layout/dialog_confirm_cancel_iap_0".equals(tag)) {
            return new DialogConfirmCancelIapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_confirm_cancel_iap is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCONFIRMIAP: {
          if ("layout/dialog_confirm_iap_0".equals(tag)) {
            return new DialogConfirmIapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_confirm_iap is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGPURCHASEVIP: {
          if ("layout/dialog_purchase_vip_0".equals(tag)) {
            return new DialogPurchaseVipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_purchase_vip is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a known layout with a tagged first view still ends at return
      // null; only a missing tag throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Both a null tag and a tag not in InnerLayoutIdLookup give 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, as "_all"; SparseArray.get yields null for every other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The nested holder classes build each table on first use of that class, not when the mapper
   * loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      // Keys are the same tag strings getDataBinder compares against; values are the R.layout ids
      // used as keys in INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/activity_iap_0", com.tp.inappbilling.R.layout.activity_iap);
      sKeys.put("layout/activity_iap_info_0", com.tp.inappbilling.R.layout.activity_iap_info);
      sKeys.put("layout/dialog_confirm_cancel_iap_0", com.tp.inappbilling.R.layout.dialog_confirm_cancel_iap);
      sKeys.put("layout/dialog_confirm_iap_0", com.tp.inappbilling.R.layout.dialog_confirm_iap);
      sKeys.put("layout/dialog_purchase_vip_0", com.tp.inappbilling.R.layout.dialog_purchase_vip);
    }
  }
}
