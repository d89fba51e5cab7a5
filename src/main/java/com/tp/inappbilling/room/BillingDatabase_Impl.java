/*
 * Supplies the concrete Room database behind BillingDatabase. It provides the SQLite open helper,
 * whose delegate creates, drops, opens and validates the subscriptions table, plus the
 * invalidation tracker for that table, a lazily made DAO, and clearAllTables. Room calls
 * createOpenHelper and createInvalidationTracker while setting up the database. The delegate's
 * methods then run as the file is created, upgraded or opened, and each one forwards to any
 * callbacks listed in mCallbacks.
 */
package com.tp.inappbilling.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.tp.inappbilling.room.dao.SubscriptionStatusDao;
import com.tp.inappbilling.room.dao.SubscriptionStatusDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingDatabase_Impl extends BillingDatabase {
	/**
	 * Volatile, so the unlocked check below sees either null or a fully constructed DAO.
	 */
	private volatile SubscriptionStatusDao _subscriptionStatusDao;

	@Override
	public SubscriptionStatusDao subscriptionStatusDao() {
		if (_subscriptionStatusDao != null) {
			return _subscriptionStatusDao;
		} else {
			// Locks on the database itself, and the second null check keeps two racing threads
			// from creating two DAOs.
			synchronized (this) {
				if(_subscriptionStatusDao == null) {
					_subscriptionStatusDao = new SubscriptionStatusDaoImpl(this);
				}
				return _subscriptionStatusDao;
			}
		}
	}

	@Override
	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// Version 6 matches @Database. The first hash must equal the one written into
		// room_master_table below; the open helper compares them to detect a changed schema.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
			@Override
			public void createAllTables(SupportSQLiteDatabase _db) {
				// A fresh install creates the version 6 table directly with all 16 columns, so
				// neither migration runs on it.
				_db.execSQL("CREATE TABLE IF NOT EXISTS `subscriptions` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `subscriptionStatusJson` TEXT, `isLocalPurchase` INTEGER NOT NULL, `email` TEXT, `sku` TEXT NOT NULL, `purchaseToken` TEXT NOT NULL, `isEntitlementActive` INTEGER NOT NULL, `willRenew` INTEGER NOT NULL, `activeUntilMillisec` INTEGER NOT NULL, `isFreeTrial` INTEGER NOT NULL, `isGracePeriod` INTEGER NOT NULL, `isAccountHold` INTEGER NOT NULL, `isPaused` INTEGER NOT NULL, `autoResumeTimeMillis` INTEGER NOT NULL, `cancelReason` TEXT NOT NULL, `isRegisterFailed` INTEGER NOT NULL)");
				// room_master_table keeps a single row, id 42, whose identity_hash the open helper
				// reads back on later opens.
				_db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				_db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8b1c7e2f0d5a4c3e9f6a1b2d3c4e5f60')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase _db) {
				// Only the subscriptions table is dropped. Each registered callback is then told
				// of the destructive migration.
				_db.execSQL("DROP TABLE IF EXISTS `subscriptions`");
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onDestructiveMigration(_db);
					}
				}
			}

			@Override
			protected void onCreate(SupportSQLiteDatabase _db) {
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onCreate(_db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase _db) {
				// mDatabase is set before the invalidation tracker and callbacks run, so they all
				// see the open database.
				mDatabase = _db;
				internalInitInvalidationTracker(_db);
				if (mCallbacks != null) {
					for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
						mCallbacks.get(_i).onOpen(_db);
					}
				}
			}

			@Override
			public void onPreMigrate(SupportSQLiteDatabase _db) {
				// Runs before any migration step. This schema declares no FTS table.
				DBUtil.dropFtsSyncTriggers(_db);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase _db) {
			}

			@Override
			protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
				// 16 matches the column count. The third argument is NOT NULL; only
				// subscriptionStatusJson and email are nullable. Position 1 marks primaryKey as
				// the single primary key column.
				final HashMap<String, TableInfo.Column> _columnsSubscriptions = new HashMap<String, TableInfo.Column>(16);
				_columnsSubscriptions.put("primaryKey", new TableInfo.Column("primaryKey", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("subscriptionStatusJson", new TableInfo.Column("subscriptionStatusJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("isLocalPurchase", new TableInfo.Column("isLocalPurchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("sku", new TableInfo.Column("sku", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("isEntitlementActive", new TableInfo.Column("isEntitlementActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("willRenew", new TableInfo.Column("willRenew", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("activeUntilMillisec", new TableInfo.Column("activeUntilMillisec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("isFreeTrial", new TableInfo.Column("isFreeTrial", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("isGracePeriod", new TableInfo.Column("isGracePeriod", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("isAccountHold", new TableInfo.Column("isAccountHold", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("isPaused", new TableInfo.Column("isPaused", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("autoResumeTimeMillis", new TableInfo.Column("autoResumeTimeMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("cancelReason", new TableInfo.Column("cancelReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsSubscriptions.put("isRegisterFailed", new TableInfo.Column("isRegisterFailed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysSubscriptions = new HashSet<>(0);
				final HashSet<TableInfo.Index> _indicesSubscriptions = new HashSet<>(0);
				final TableInfo _infoSubscriptions = new TableInfo("subscriptions", _columnsSubscriptions, _foreignKeysSubscriptions, _indicesSubscriptions);
				// Reads the real columns, foreign keys and indices from the file. An extra,
				// missing or retyped column, a nullability difference, or any foreign key or index
				// makes equals fail.
				final TableInfo _existingSubscriptions = TableInfo.read(_db, "subscriptions");
				if (!_infoSubscriptions.equals(_existingSubscriptions)) {
					// The message shows both the expected and the found table, and the open helper
					// refuses to open the database with it.
					return new RoomOpenHelper.ValidationResult(false, "subscriptions(com.tp.inappbilling.model.SubscriptionStatus).\n"
							+ " Expected:\n" + _infoSubscriptions + "\n"
							+ " Found:\n" + _existingSubscriptions);
				}
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "8b1c7e2f0d5a4c3e9f6a1b2d3c4e5f60", "4d0c02e2ac9fcc776d0a338e859bc67e");
		// configuration.name comes from the builder, so the helper opens the subscriptions-db
		// file.
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
				.name(configuration.name)
				.callback(_openCallback)
				.build();
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	@Override
	protected InvalidationTracker createInvalidationTracker() {
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		// Only subscriptions is tracked. The maps are empty because no FTS shadow tables or views
		// exist.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "subscriptions");
	}

	@Override
	public void clearAllTables() {
		// Throws when called on the main thread unless the builder allowed main-thread queries.
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			// The DELETE runs in a transaction. If it throws, the finally block still ends the
			// transaction and nothing is deleted.
			super.beginTransaction();
			_db.execSQL("DELETE FROM `subscriptions`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			// The checkpoint flushes the WAL and its cursor is closed at once. VACUUM cannot run
			// inside a transaction, hence the inTransaction check.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
		// Registers the DAO's required converter classes so Room can supply them to the DAO.
		_typeConvertersMap.put(SubscriptionStatusDao.class, SubscriptionStatusDaoImpl.getRequiredConverters());
		return _typeConvertersMap;
	}
}
