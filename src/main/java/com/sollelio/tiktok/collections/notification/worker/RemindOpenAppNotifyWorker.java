/*
 * Reminds the user to reopen the app through a chain of notifications spaced by a day-count array
 * carried in the work input. Each run reads its position from interval_index and loads
 * notification batches from a raw resource. It then records a receive event under a label derived
 * from that position and builds a notification that opens the activity named in the input.
 * scheduleNext advances the position by one, picks the next day count and clamps the target time
 * through NotifyTimeUtil. It then enqueues a new request of this class with the same activity
 * name, intervals and tags.
 */
package com.sollelio.tiktok.collections.notification.worker;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.analytics.Analytics;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.session.AppMetrics;
import com.sollelio.tiktok.collections.scheduler.notification.NotifyBatch;
import com.sollelio.tiktok.collections.scheduler.notification.NotifyContent;
import com.sollelio.tiktok.collections.resource.NotifyTimeUtil;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import java.util.Objects;

public final class RemindOpenAppNotifyWorker extends BaseNotifyWorker
{
	/**
	 * Input-data keys for the day-count array and for the current position in it.
	 */
	public static final String KEY_INTERVALS = "intervals";
	public static final String KEY_INTERVAL_INDEX = "interval_index";
	
	/**
	 * Held for resource loading, the notification builder and WorkManager.
	 */
	private Context context;
	
	public RemindOpenAppNotifyWorker( Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);
		this.context = context;
	}
	
	public static final RemindCompanion Companion = new RemindCompanion(null);
	
	@Override
	public NotificationCompat.Builder createNotification() throws ClassNotFoundException {
		String activityName = getInputData().getString("activity_name");
		
		String activityNameOrNull = activityName;
		if (activityNameOrNull == null) {
			return (NotificationCompat.Builder) null;
		} else {
			
			// A missing index counts as the first run.
			int index = getInputData().getInt("interval_index", 0);
			NotifyTimeUtil timeUtil = NotifyTimeUtil.INSTANCE;
			int rawResId = R.raw.notification_open_app;
			List<NotifyBatch> batches = timeUtil.loadRingtones( context, rawResId );
			if (batches == null) {
				return (NotificationCompat.Builder)null;
			} else {
				// Positions above 4 reuse the fifth batch; for example, index 7 reads batch 4.
				// getOrNull yields null when the resource holds fewer batches, and then nothing is
				// shown.
				NotifyBatch batch = (NotifyBatch) CollectionsKt.getOrNull( batches, Math.min( index, 4 ) );
				
				if(batch == null) {
					return null;
				}
				
				String analytics = "repeateachweek";
				String key = "notify_repeat_week";
				
				// Positions 0 to 3 get their own labels; any higher position keeps the
				// weekly-repeat label and key set above.
				switch(index) {
					case 1:
						analytics = "D2";
						key = "notify_d2";
						break;
					case 2:
						analytics = "D4";
						key = "notify_d4";
						break;
					case 3:
						analytics = "D7";
						key = "notify_d7";
						break;
					case 0:
						analytics = "D1";
						key = "notify_d1";
						break;
				}
				
				// The label is sent to the event tracker as e3_noti_receive_ plus the label, and
				// also to AppMetrics when an instance exists.
				Analytics.getInstance().track( "e3_noti_receive_" + analytics );
				AppMetrics adAnalytics = AppMetrics.getInstance();
				if(adAnalytics != null) {
					adAnalytics.logNotificationReceive( analytics );
				}
				
				List<NotifyContent> contentList = batch.getNotifyContent();
				Objects.requireNonNull(contentList);
				// Only the first content of the batch is shown; an empty list throws.
				NotifyContent content = contentList.get(0);
				
				Intent intent = new Intent( this.getApplicationContext(), Class.forName( activityNameOrNull ) );
				intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
				intent.putExtra( "notificationIntentKey", true );
				intent.putExtra( "notify_tracking_tag", key );
				
				// A #openapp action needs no extra; any other action is handed to the activity
				// under local_notify_action.
				if(batch.getClickAction() != null && !batch.getClickAction().contains( "#openapp" )) {
					intent.putExtra( "local_notify_action", batch.getClickAction() );
				}
				
				// The request code is the current time truncated to int, so each notification gets
				// its own PendingIntent.
				PendingIntent contentIntent = PendingIntent.getActivity( this.getApplicationContext(), (int) System.currentTimeMillis(), intent, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT );
				
				return new NotificationCompat.Builder( context, "superfunnycollection_notify_channel_v2" ).setSmallIcon( R.drawable.ic_notify ).setContentTitle( content.getTitle() ).setContentText( content.getContent() ).setStyle( new NotificationCompat.BigTextStyle() ).setPriority( NotificationCompat.PRIORITY_DEFAULT ).setAutoCancel( true ).setContentIntent( contentIntent );
				
			}
			
		}
		
	}
	
	@Override
	public void scheduleNext() {
		long[] longArray = getInputData().getLongArray("intervals");
		// Without the intervals array there is no schedule to follow, so the chain stops.
		if (longArray == null) {
			return;
		}
		
		int oldIndex = getInputData().getInt(RemindOpenAppNotifyWorker.KEY_INTERVAL_INDEX, 0);
		int newIndex = oldIndex + 1;
		
		// The index is clamped to the last entry, so the final interval repeats indefinitely. With
		// intervals {1, 3, 7}, new index 1 waits 3 days, and new index 5 uses min(5, 2) = 2 and
		// waits 7 days. An empty array gives index -1 and throws.
		long nextInterval = longArray[Math.min(newIndex, longArray.length - 1)];
		
		LocalDateTime currentTime = LocalDateTime.now();
		// The target keeps the current time of day, moved forward by whole days, before clamping.
		LocalDateTime timeTarget = currentTime.plusDays(nextInterval);
		
		NotifyTimeUtil timeUtil = NotifyTimeUtil.INSTANCE;
		LocalDateTime localDateTime = timeUtil.clampToDaytime( timeTarget );
		
		// The advanced index travels with the request, so the next run's createNotification picks
		// its batch and label from it.
		Data data = ( new androidx.work.Data.Builder() ).putString( "activity_name", getInputData().getString( "activity_name" ) )
                .putLongArray( "intervals", longArray )
                .putInt( "interval_index", newIndex )
                .build();
		
		RingtoneCache.logDebug("ScheduleNotify openapp target " + localDateTime.format( DateTimeFormatter.ofPattern( "dd-MM-yyyy HH:mm:ss" )) );
		
		WorkManager instance = WorkManager.getInstance( context );
		
		WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder = new OneTimeWorkRequest.Builder( RemindOpenAppNotifyWorker .class);
		// The delay is the number of whole seconds from now to the clamped target.
		long initialDelay = Duration.between( LocalDateTime.now(), localDateTime ).getSeconds();
		
		builder.setInitialDelay( initialDelay, TimeUnit.SECONDS ).setInputData( data );
		
		// Tags carry over, and those starting with time# are rewritten to the new target in
		// dd-MM-yyyy HH:mm form.
		for( String it : getTags() ) {
			if(it.startsWith( "time#" )) {
				it = localDateTime.format( DateTimeFormatter.ofPattern( "'time#'dd-MM-yyyy HH:mm" ) );
			}
			
			builder.addTag( it );
		}
		
		OneTimeWorkRequest request = builder.build();
		instance.enqueue( request );
	}

	public static final class RemindCompanion {
		private RemindCompanion(){}

		/**
		 * Delegates to the private constructor; the marker argument is ignored.
		 */
		public RemindCompanion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
