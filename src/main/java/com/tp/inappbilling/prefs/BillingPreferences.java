/*
 * Keeps ten billing values in a preference store named billing_pref: a check time, sale-off flags
 * and time, VIP flags, a pending alert flag, a Noel flag and a notify index. Most of them have
 * typed getters and setters. Each value lives in a PreferenceProperty delegate built by an
 * inherited factory method from its key and default. Each accessor passes that delegate the
 * KProperty held in a fixed slot of the static properties array. One shared instance sits in a
 * static field and is created on first request through Factory.create or getOrCreate.
 */
package com.tp.inappbilling.prefs;

import android.content.Context;

import kotlin.reflect.KProperty;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import java.util.Objects;

/**
 * Billing flags kept in the "billing_pref" store. Every accessor hands its delegate the KProperty at a
 * fixed index of properties, so the getter and setter of one value must use the same index.
 */
public final class BillingPreferences extends PreferenceStore {

	/**
	 * Field initializers run in declaration order right after super(), so these seven delegates
	 * are created for property slots 0 through 6 before the constructor body adds slots 7 to 9.
	 */
	private final PreferenceProperty<Long> lastCheckVipTime = longPref("last_check_vip", 0L);
	/**
	 * Defaults to true, unlike the other sale-off and VIP flags here, which default to false.
	 */
	private final PreferenceProperty<Boolean> isActiveSaleOffFromConfig = booleanPref(
			"isActiveSaleOff", true);
	private final PreferenceProperty<Boolean> runningSaleOff = booleanPref("isSaleOff", false);
	private final PreferenceProperty<Long> lastSaleOffTime = longPref("lastSaleOffTime", 0L);
	private final PreferenceProperty<Boolean> isActiveViewVip = booleanPref(
			"active_view_vip", false);
	private final PreferenceProperty<Boolean> isUserCareSaleOff =
			booleanPref("user_care_sale_off", false);
	private final PreferenceProperty<Boolean> isVip = booleanPref(
			"isVip", false);
	private final PreferenceProperty<Boolean> isPendingSaleOffAlert;

	private final PreferenceProperty<Boolean> isNoel;

	/**
	 * Shared instance read by getInstance and written by setInstance or by the first
	 * Factory.create call.
	 */
	private static BillingPreferences instance;

	public static final Factory factory = new Factory(null);

	public static final class Factory {
		private Factory() {
		}

		/**
		 * Takes a marker that it ignores, so the static factory field can be built while the
		 * no-argument constructor stays private.
		 */
		public Factory(DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * Only the first call builds an instance from its context. Later calls ignore their
		 * context and return the stored instance, including one installed through setInstance.
		 */
		public final BillingPreferences create(Context context) {
			if (BillingPreferences.getInstance() == null) {
				setInstance(new BillingPreferences(context));
			}
			BillingPreferences instance = getInstance();
			Objects.requireNonNull(instance);
			return instance;
		}
	}

	public BillingPreferences(Context context) {
		super(context, "billing_pref");

		// The notify index preference is created but its property is not kept
		intPref("noelNotifyIndex", 0);
		// Assigned after the intPref call, so delegate creation order still matches slots 7, 8 and
		// 9.
		isPendingSaleOffAlert = booleanPref("pending_sale_off_alert", false);
		isNoel = booleanPref("is_noel", true);
	}

	public Long getLastCheckVipTime() {
		// The delegate receives the reference named lastCheckVIPTime, while the stored key is
		// last_check_vip. The two strings are independent.
		return this.lastCheckVipTime.getValue(this, properties[0]);
	}

	public void setLastCheckVipTime(Long value) {
		this.lastCheckVipTime.setValue(this, properties[0], value);
	}

	public Boolean isActiveSaleOffFromConfig() {
		return this.isActiveSaleOffFromConfig.getValue(this, properties[1]);
	}

	public void setActiveSaleOffFromConfig(Boolean value) {
		this.isActiveSaleOffFromConfig.setValue(this, properties[1], value);
	}

	public void setRunningSaleOff(Boolean value) {
		this.runningSaleOff.setValue(this, properties[2], value);
	}

	public void setLastSaleOffTime(Long value) {
		this.lastSaleOffTime.setValue(this, properties[3], value);
	}

	public void setActiveViewVip(Boolean value) {
		this.isActiveViewVip.setValue(this, properties[4], value);
	}

	public Boolean isUserCareSaleOff() {
		return this.isUserCareSaleOff.getValue(this, properties[5]);
	}

	public void setUserCareSaleOff(Boolean value) {
		this.isUserCareSaleOff.setValue(this, properties[5], value);
	}

	public void setVip(Boolean value) {
		this.isVip.setValue(this, properties[6], value);
	}

	public Long getLastSaleOffTime() {
		return lastSaleOffTime.getValue(this, properties[3]);
	}

	public Boolean getRunningSaleOff() {
		return this.runningSaleOff.getValue(this, properties[2]);
	}

	public Boolean isPendingSaleOffAlert() {
		// Uses slot 8 because slot 7 holds the noelNotifyIndex reference, which has no field or
		// accessor here.
		return this.isPendingSaleOffAlert.getValue(this, properties[8]);
	}

	public void setPendingSaleOffAlert(Boolean value) {
		this.isPendingSaleOffAlert.setValue(this, properties[8], value);
	}

	public Boolean isNoel() {
		// Slot 9's reference is named isActiveNoel, the key is is_noel, and the default is true.
		return this.isNoel.getValue(this, properties[9]);
	}

	public void setNoel(Boolean value) {
		this.isNoel.setValue(this, properties[9], value);
	}

	public static BillingPreferences getInstance() {
		return instance;
	}

	public static void setInstance(BillingPreferences preferences) {
		instance = preferences;
	}

	public static final BillingPreferences getOrCreate(Context context) {
		return factory.create(context);
	}

	/**
	 * Filled once by the static initializer when the class loads, before any constructor or
	 * accessor can run.
	 */
	static final KProperty[] properties;

	static {

		// Ten slots cover indices 0 through 9. An accessor using index 10 would throw
		// ArrayIndexOutOfBoundsException.
		KProperty[] references = new KProperty[10];
		// Each reference records the owner class, a property name and a JVM getter signature. For
		// example, "getLastCheckVIPTime()Ljava/lang/Long;" is a no-argument getter returning Long.
		MutablePropertyReference1Impl lastCheckVIPTimeProperty = new MutablePropertyReference1Impl(BillingPreferences.class, "lastCheckVIPTime",
				"getLastCheckVIPTime()Ljava/lang/Long;", 0);
		Reflection.mutableProperty1(lastCheckVIPTimeProperty);
		references[0] = lastCheckVIPTimeProperty;

		MutablePropertyReference1Impl isActiveSaleOffFromConfigProperty = new MutablePropertyReference1Impl(BillingPreferences.class, "isActiveSaleOffFromConfig",
				"isActiveSaleOffFromConfig()Ljava/lang/Boolean;", 0);
		Reflection.mutableProperty1(isActiveSaleOffFromConfigProperty);
		references[1] = isActiveSaleOffFromConfigProperty;

		MutablePropertyReference1Impl runningSaleOffProperty = new MutablePropertyReference1Impl(BillingPreferences.class, "runningSaleOff",
				"getRunningSaleOff()Ljava/lang/Boolean;", 0);
		Reflection.mutableProperty1(runningSaleOffProperty);
		references[2] = runningSaleOffProperty;

		MutablePropertyReference1Impl lastSaleOffTimeProperty = new MutablePropertyReference1Impl(BillingPreferences.class, "lastSaleOffTime",
				"getLastSaleOffTime()Ljava/lang/Long;", 0);
		Reflection.mutableProperty1(lastSaleOffTimeProperty);
		references[3] = lastSaleOffTimeProperty;

		MutablePropertyReference1Impl isActiveViewVIPUserProperty = new MutablePropertyReference1Impl(BillingPreferences.class, "isActiveViewVIPUser",
				"isActiveViewVIPUser()Ljava/lang/Boolean;", 0);
		Reflection.mutableProperty1(isActiveViewVIPUserProperty);
		references[4] = isActiveViewVIPUserProperty;

		MutablePropertyReference1Impl isUserCareSaleOffProperty = new MutablePropertyReference1Impl(BillingPreferences.class, "isUserCareSaleOff",
				"isUserCareSaleOff()Ljava/lang/Boolean;", 0);
		Reflection.mutableProperty1(isUserCareSaleOffProperty);
		references[5] = isUserCareSaleOffProperty;

		MutablePropertyReference1Impl isVipProperty = new MutablePropertyReference1Impl(BillingPreferences.class, "isVip", "isVip()Ljava/lang/Boolean;", 0);
		Reflection.mutableProperty1(isVipProperty);
		references[6] = isVipProperty;

		// Reserves slot 7 for the notify index even though the constructor keeps no delegate for
		// it.
		MutablePropertyReference1Impl notifyIndexProperty = new MutablePropertyReference1Impl(BillingPreferences.class, "noelNotifyIndex",
				"getNoelNotifyIndex()Ljava/lang/Integer;", 0);
		Reflection.mutableProperty1(notifyIndexProperty);
		references[7] = notifyIndexProperty;

		MutablePropertyReference1Impl isPendingSaleOffAlertProperty = new MutablePropertyReference1Impl(BillingPreferences.class, "isPendingSaleOffAlert",
				"isPendingSaleOffAlert()Ljava/lang/Boolean;", 0);
		Reflection.mutableProperty1(isPendingSaleOffAlertProperty);
		references[8] = isPendingSaleOffAlertProperty;

		MutablePropertyReference1Impl isActiveNoelProperty = new MutablePropertyReference1Impl(BillingPreferences.class, "isActiveNoel",
				"isActiveNoel()Ljava/lang/Boolean;", 0);
		Reflection.mutableProperty1(isActiveNoelProperty);
		references[9] = isActiveNoelProperty;

		// Published only after all ten slots are filled.
		properties = references;
	}

}
