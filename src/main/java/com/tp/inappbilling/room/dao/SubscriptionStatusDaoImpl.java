/*
 * Stores SubscriptionStatus rows in the subscriptions table through Room. Writes use an insertion
 * adapter that replaces rows on key conflict, an update adapter keyed by primaryKey, and two
 * shared delete statements. Each write runs in its own transaction, and the suspending ones are
 * dispatched through CoroutinesRoom.execute. Reads share readAll, which turns a cursor into a
 * list, either once in getAllSubscriptions or as a Flow that queries again when the table changes.
 * deleteSubscription is the only blocking method, and Room rejects it when called from a context
 * carried over from a suspending transaction.
 */
package com.tp.inappbilling.room.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.tp.inappbilling.model.SubscriptionStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * The SubscriptionStatusDao implementation, as Room's compiler writes it for a Kotlin DAO.
 */
public final class SubscriptionStatusDaoImpl implements SubscriptionStatusDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SubscriptionStatus> __insertionAdapterOfSubscriptionStatus;

  private final EntityDeletionOrUpdateAdapter<SubscriptionStatus> __updateAdapterOfSubscriptionStatus;

  /**
   * Each adapter and shared statement compiles its SQL once and reuses it. Acquiring before use
   * and releasing after keeps one caller at a time on the compiled statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSubscription;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSubscriptions;

  public SubscriptionStatusDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // A conflict on primaryKey replaces the whole existing row, so inserting an existing key works
    // as an insert-or-overwrite.
    this.__insertionAdapterOfSubscriptionStatus = new EntityInsertionAdapter<SubscriptionStatus>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a key of 0 into NULL, so SQLite generates the key. A status with
        // primaryKey 0 gets a new key; one with primaryKey 7 overwrites row 7.
        return "INSERT OR REPLACE INTO `subscriptions` (`primaryKey`,`subscriptionStatusJson`,`isLocalPurchase`,`email`,`sku`,`purchaseToken`,`isEntitlementActive`,`willRenew`,`activeUntilMillisec`,`isFreeTrial`,`isGracePeriod`,`isAccountHold`,`isPaused`,`autoResumeTimeMillis`,`cancelReason`,`isRegisterFailed`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SubscriptionStatus value) {
        // Positions 1 to 16 follow the column list in the query. Nullable strings bind NULL, and
        // booleans bind 1 or 0, which readAll reads back as != 0.
        stmt.bindLong(1, value.getPrimaryKey());
        if (value.getSubscriptionStatusJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubscriptionStatusJson());
        }
        stmt.bindLong(3, value.isLocalPurchase() ? 1 : 0);
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        stmt.bindString(5, value.getSku());
        stmt.bindString(6, value.getPurchaseToken());
        stmt.bindLong(7, value.isEntitlementActive() ? 1 : 0);
        stmt.bindLong(8, value.getWillRenew() ? 1 : 0);
        stmt.bindLong(9, value.getActiveUntilMillisec());
        stmt.bindLong(10, value.isFreeTrial() ? 1 : 0);
        stmt.bindLong(11, value.isGracePeriod() ? 1 : 0);
        stmt.bindLong(12, value.isAccountHold() ? 1 : 0);
        stmt.bindLong(13, value.isPaused() ? 1 : 0);
        stmt.bindLong(14, value.getAutoResumeTimeMillis());
        stmt.bindString(15, value.getCancelReason());
        stmt.bindLong(16, value.isRegisterFailed() ? 1 : 0);
      }
    };
    this.__updateAdapterOfSubscriptionStatus = new EntityDeletionOrUpdateAdapter<SubscriptionStatus>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw. setTransactionSuccessful is then skipped, so
        // the transaction rolls back. A key with no matching row updates nothing and raises no
        // error.
        return "UPDATE OR ABORT `subscriptions` SET `primaryKey` = ?,`subscriptionStatusJson` = ?,`isLocalPurchase` = ?,`email` = ?,`sku` = ?,`purchaseToken` = ?,`isEntitlementActive` = ?,`willRenew` = ?,`activeUntilMillisec` = ?,`isFreeTrial` = ?,`isGracePeriod` = ?,`isAccountHold` = ?,`isPaused` = ?,`autoResumeTimeMillis` = ?,`cancelReason` = ?,`isRegisterFailed` = ? WHERE `primaryKey` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SubscriptionStatus value) {
        stmt.bindLong(1, value.getPrimaryKey());
        if (value.getSubscriptionStatusJson() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSubscriptionStatusJson());
        }
        stmt.bindLong(3, value.isLocalPurchase() ? 1 : 0);
        if (value.getEmail() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getEmail());
        }
        stmt.bindString(5, value.getSku());
        stmt.bindString(6, value.getPurchaseToken());
        stmt.bindLong(7, value.isEntitlementActive() ? 1 : 0);
        stmt.bindLong(8, value.getWillRenew() ? 1 : 0);
        stmt.bindLong(9, value.getActiveUntilMillisec());
        stmt.bindLong(10, value.isFreeTrial() ? 1 : 0);
        stmt.bindLong(11, value.isGracePeriod() ? 1 : 0);
        stmt.bindLong(12, value.isAccountHold() ? 1 : 0);
        stmt.bindLong(13, value.isPaused() ? 1 : 0);
        stmt.bindLong(14, value.getAutoResumeTimeMillis());
        stmt.bindString(15, value.getCancelReason());
        stmt.bindLong(16, value.isRegisterFailed() ? 1 : 0);
        // Position 17 is the WHERE key. Position 1 writes the same value back, so an update never
        // changes a row's key.
        stmt.bindLong(17, value.getPrimaryKey());
      }
    };
    this.__preparedStmtOfDeleteSubscription = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM subscriptions WHERE primaryKey = ?";
      }
    };
    this.__preparedStmtOfDeleteAllSubscriptions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM subscriptions";
      }
    };
  }

  @Override
  public Object insertSubscription(final SubscriptionStatus subscription, final Continuation<? super Unit> continuation) {
    // The argument true runs the callable on Room's transaction executor. The coroutine suspends
    // until the insert commits or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSubscriptionStatus.insert(subscription);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertSubscriptions(final List<SubscriptionStatus> subscription, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list is inserted in one transaction, so if any row fails, none of them are
          // kept.
          __insertionAdapterOfSubscriptionStatus.insert(subscription);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object updateSubscription(final SubscriptionStatus subscription, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows updated, and that number is dropped here.
          __updateAdapterOfSubscriptionStatus.handle(subscription);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object replaceSubscriptions(final List<SubscriptionStatus> subscriptions, final Continuation<? super Unit> continuation) {
    // Runs the interface's default body inside withTransaction, so all the DAO calls it makes
    // commit together or roll back together.
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> SubscriptionStatusDao.DefaultImpls.replaceSubscriptions(SubscriptionStatusDaoImpl.this, subscriptions, __cont), continuation);
  }

  @Override
  public void deleteSubscription(final int primaryKey) {
    // Room throws here if this is called from a coroutine context carried over from a suspending
    // transaction, such as withTransaction, while not on that transaction's thread.
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction begins and released in finally, so it
    // is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSubscription.acquire();
    // Deleting a key with no row changes nothing and does not throw.
    _stmt.bindLong(1, primaryKey);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSubscription.release(_stmt);
    }
  }

  @Override
  public Object deleteAllSubscriptions(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Deletes every row in one statement. An empty table is left as it is, with no error.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSubscriptions.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllSubscriptions.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAllSubscriptions(final Continuation<? super List<SubscriptionStatus>> continuation) {
    // The query has zero bind arguments. The pooled query object is returned in finally once the
    // cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM subscriptions", 0);
    // Cancelling the calling coroutine triggers this signal, which cancels the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The argument false marks this as a plain read that is not wrapped in a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SubscriptionStatus>>() {
      @Override
      public List<SubscriptionStatus> call() throws Exception {
        try {
          // A table with no rows gives an empty list, not null.
          return readAll(DBUtil.query(__db, _statement, false, null));
        } finally {
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Flow<List<SubscriptionStatus>> observeSubscriptions() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM subscriptions", 0);
    // The Flow runs the callable again after each committed change to subscriptions and emits the
    // full list each time. One query object is reused for every run.
    return CoroutinesRoom.createFlow(__db, false, new String[]{"subscriptions"}, new Callable<List<SubscriptionStatus>>() {
      @Override
      public List<SubscriptionStatus> call() throws Exception {
        return readAll(DBUtil.query(__db, _statement, false, null));
      }

      @Override
      protected void finalize() {
        // Released only when the callable is garbage-collected, because the Flow may run the query
        // again at any point before then.
        _statement.release();
      }
    });
  }

  /** Reads every row of the cursor and closes it. */
  private static List<SubscriptionStatus> readAll(Cursor _cursor) {
    try {
      // Column indexes are looked up by name once per cursor. A missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryKey");
      final int _cursorIndexOfSubscriptionStatusJson = CursorUtil.getColumnIndexOrThrow(_cursor, "subscriptionStatusJson");
      final int _cursorIndexOfIsLocalPurchase = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocalPurchase");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
      final int _cursorIndexOfIsEntitlementActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isEntitlementActive");
      final int _cursorIndexOfWillRenew = CursorUtil.getColumnIndexOrThrow(_cursor, "willRenew");
      final int _cursorIndexOfActiveUntilMillisec = CursorUtil.getColumnIndexOrThrow(_cursor, "activeUntilMillisec");
      final int _cursorIndexOfIsFreeTrial = CursorUtil.getColumnIndexOrThrow(_cursor, "isFreeTrial");
      final int _cursorIndexOfIsGracePeriod = CursorUtil.getColumnIndexOrThrow(_cursor, "isGracePeriod");
      final int _cursorIndexOfIsAccountHold = CursorUtil.getColumnIndexOrThrow(_cursor, "isAccountHold");
      final int _cursorIndexOfIsPaused = CursorUtil.getColumnIndexOrThrow(_cursor, "isPaused");
      final int _cursorIndexOfAutoResumeTimeMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "autoResumeTimeMillis");
      final int _cursorIndexOfCancelReason = CursorUtil.getColumnIndexOrThrow(_cursor, "cancelReason");
      final int _cursorIndexOfIsRegisterFailed = CursorUtil.getColumnIndexOrThrow(_cursor, "isRegisterFailed");
      // getCount presizes the list to the number of rows.
      final List<SubscriptionStatus> _result = new ArrayList<SubscriptionStatus>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final int _tmpPrimaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
        final String _tmpSubscriptionStatusJson = _cursor.isNull(_cursorIndexOfSubscriptionStatusJson) ? null : _cursor.getString(_cursorIndexOfSubscriptionStatusJson);
        final boolean _tmpIsLocalPurchase = _cursor.getInt(_cursorIndexOfIsLocalPurchase) != 0;
        final String _tmpEmail = _cursor.isNull(_cursorIndexOfEmail) ? null : _cursor.getString(_cursorIndexOfEmail);
        final String _tmpSku = _cursor.isNull(_cursorIndexOfSku) ? null : _cursor.getString(_cursorIndexOfSku);
        final String _tmpPurchaseToken = _cursor.isNull(_cursorIndexOfPurchaseToken) ? null : _cursor.getString(_cursorIndexOfPurchaseToken);
        final boolean _tmpIsEntitlementActive = _cursor.getInt(_cursorIndexOfIsEntitlementActive) != 0;
        final boolean _tmpWillRenew = _cursor.getInt(_cursorIndexOfWillRenew) != 0;
        final long _tmpActiveUntilMillisec = _cursor.getLong(_cursorIndexOfActiveUntilMillisec);
        final boolean _tmpIsFreeTrial = _cursor.getInt(_cursorIndexOfIsFreeTrial) != 0;
        final boolean _tmpIsGracePeriod = _cursor.getInt(_cursorIndexOfIsGracePeriod) != 0;
        final boolean _tmpIsAccountHold = _cursor.getInt(_cursorIndexOfIsAccountHold) != 0;
        final boolean _tmpIsPaused = _cursor.getInt(_cursorIndexOfIsPaused) != 0;
        final long _tmpAutoResumeTimeMillis = _cursor.getLong(_cursorIndexOfAutoResumeTimeMillis);
        final String _tmpCancelReason = _cursor.isNull(_cursorIndexOfCancelReason) ? null : _cursor.getString(_cursorIndexOfCancelReason);
        final SubscriptionStatus _item = new SubscriptionStatus(_tmpPrimaryKey, _tmpSubscriptionStatusJson, _tmpIsLocalPurchase, _tmpEmail, _tmpSku, _tmpPurchaseToken, _tmpIsEntitlementActive, _tmpWillRenew, _tmpActiveUntilMillisec, _tmpIsFreeTrial, _tmpIsGracePeriod, _tmpIsAccountHold, _tmpIsPaused, _tmpAutoResumeTimeMillis, _tmpCancelReason);
        // isRegisterFailed is not a constructor argument, so it is set on the object after it is
        // built.
        _item.setRegisterFailed(_cursor.getInt(_cursorIndexOfIsRegisterFailed) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * No type converters are needed, because every column maps to an int, long, boolean or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
