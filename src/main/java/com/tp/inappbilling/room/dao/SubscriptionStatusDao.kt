/*
 * Room data-access interface for the subscriptions table, offering one-shot and Flow-based reads,
 * inserts that overwrite rows with a matching key, and deletes. replaceSubscriptions runs the
 * clear-then-insert pair in one transaction, so the table's contents are swapped as a single unit.
 */
package com.tp.inappbilling.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.tp.inappbilling.model.SubscriptionStatus
import kotlinx.coroutines.flow.Flow

@Dao
interface SubscriptionStatusDao {
    @Query("SELECT * FROM subscriptions")
    suspend fun getAllSubscriptions(): List<SubscriptionStatus>

    @Query("SELECT * FROM subscriptions")
    fun observeSubscriptions(): Flow<List<SubscriptionStatus>>

    @Query("DELETE FROM subscriptions WHERE primaryKey = :primaryKey")
    fun deleteSubscription(primaryKey: Int)

    /**
     * REPLACE removes any row with a conflicting key and inserts the new one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubscription(subscription: SubscriptionStatus)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSubscriptions(subscription: List<SubscriptionStatus>)

    /**
     * Matches on primary key and changes nothing when no row has that key.
     */
    @Update
    suspend fun updateSubscription(subscription: SubscriptionStatus)

    @Query("DELETE FROM subscriptions")
    suspend fun deleteAllSubscriptions()

    @Transaction
    suspend fun replaceSubscriptions(subscriptions: List<SubscriptionStatus>) {
        deleteAllSubscriptions()
        insertSubscriptions(subscriptions)
    }
}
