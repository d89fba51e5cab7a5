/*
 * Declares the Room database holding the subscriptions table and hands out one process-wide
 * instance. getDatabase builds it lazily on the application context with the two registered
 * migrations, and callers reach the table through subscriptionStatusDao.
 */
package com.tp.inappbilling.room;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.tp.inappbilling.model.SubscriptionStatus;
import com.tp.inappbilling.room.dao.SubscriptionStatusDao;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Version 6 must match the Delegate version in BillingDatabase_Impl. Only the 4 to 5 and 5 to 6
 * migrations are registered, so no other upgrade path exists.
 */
@Database(entities = {SubscriptionStatus.class}, version = 6)
public abstract class BillingDatabase extends RoomDatabase {
	public abstract SubscriptionStatusDao subscriptionStatusDao();

	// Volatile, so a thread that reads a non-null value outside the lock also sees a fully built
	// database.
	private static volatile BillingDatabase INSTANCE;

	private static final String DATABASE_NAME = "subscriptions-db";

	public static final Companion Companion = new Companion(null);

	public static BillingDatabase getDatabase(Context context) {
		return Companion.getDatabase(context);
	}

	public static final class Companion {
		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		private BillingDatabase createDatabase(Context context) {
			// Room's builder locates the generated BillingDatabase_Impl by its suffix, which is
			// why the cast below yields that subclass.
			RoomDatabase database = Room.databaseBuilder(context, BillingDatabase.class,
							DATABASE_NAME)
					.addMigrations(BillingDatabase.migrationFrom4To5, BillingDatabase.migrationFrom5To6).build();
			return (BillingDatabase) database;
		}

		public final BillingDatabase getDatabase(Context context) {
			// The first read skips the lock once the database exists. The second read inside the
			// lock stops two threads that both saw null from building two databases.
			BillingDatabase INSTANCE = BillingDatabase.INSTANCE;
			if (INSTANCE == null) {
				synchronized (this) {
					INSTANCE = BillingDatabase.INSTANCE;
					if (INSTANCE == null) {
						// Uses the application context so the singleton never holds an activity.
						// Only the first caller's context is ever used.
						Context applicationContext = context.getApplicationContext();
						INSTANCE = BillingDatabase.Companion.createDatabase(applicationContext);
						BillingDatabase.INSTANCE = INSTANCE;
					}
				}
			}
			return INSTANCE;
		}
	}

	private static final Migration migrationFrom4To5 = new Migration(4, 5) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			// An SQLiteException, such as a column that already exists, is logged and swallowed,
			// so the upgrade continues and schema validation decides whether the table is
			// acceptable.
			try {
				// SQLite needs a non-null default to add a NOT NULL column to existing rows. Those
				// rows get '' here and 0 in the next step.
				database.execSQL(
						"ALTER TABLE `subscriptions` ADD COLUMN `cancelReason` TEXT NOT NULL DEFAULT '' ");
			} catch (SQLiteException exception) {
				Log.d("BillingDatabase", "Altering Subscriptions " + exception.getMessage());
			}
		}
	};

	private static final Migration migrationFrom5To6 = new Migration(5, 6) {
		@Override
		public void migrate(SupportSQLiteDatabase database) {
			// Unlike the 4 to 5 step, a failure here is not caught and aborts opening the
			// database.
			database.execSQL("ALTER TABLE `subscriptions` ADD COLUMN `isRegisterFailed` INTEGER NOT NULL DEFAULT 0");
		}
	};
}
