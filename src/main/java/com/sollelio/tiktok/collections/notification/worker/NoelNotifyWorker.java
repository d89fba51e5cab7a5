/*
 * Posts one holiday-season notification on each of four fixed dates and chains itself from one
 * date to the next through WorkManager. createNotification asks the companion for today's content.
 * The companion matches today against NOTIFY_DATES and reads a JSON list from a raw resource, and
 * the worker then builds a notification that opens the activity named in the input data.
 * scheduleNext asks the companion for the next date strictly after today and enqueues a fresh
 * one-time request with the same activity name and tags. When no later date remains,
 * nextNotifyTime returns null and the chain stops.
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
import androidx.work.WorkerParameters;

import com.sollelio.tiktok.collections.R;
import com.sollelio.tiktok.collections.core.RingtoneCache;
import com.sollelio.tiktok.collections.scheduler.notification.NotifyContent;
import com.sollelio.tiktok.collections.resource.NotifyTimeUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;

public final class NoelNotifyWorker extends BaseNotifyWorker {
	public NoelNotifyWorker(Context context, WorkerParameters workerParameters) {
		super(context, workerParameters);
		this.context = context;
	}
	
	/**
	 * Kept from the constructor because content loading, the PendingIntent, the builder and
	 * WorkManager all need a Context.
	 */
	private Context context;
	
	/**
	 * Stateless helper instance; both worker methods reach the date list and content loading
	 * through it.
	 */
	public static final NoelNotifyCompanion Companion = new NoelNotifyCompanion(null);
	
	@Override
	public NotificationCompat.Builder createNotification() throws ClassNotFoundException {
		String activityName = this.getInputData().getString("activity_name");
		Pair<Integer, NotifyContent> contentForToday;
		String contentText;
		String contentTitle;
		// Without a target activity there is nothing for the notification to open, so no
		// notification is built.
		if (activityName == null) {
			return (NotificationCompat.Builder) null;
		}

		String activityNameOrNull = activityName;
		
		
		contentForToday = NoelNotifyWorker.Companion.loadContentForToday(context);
		// Null here means today is not a notify date, or the resource could not be read or parsed,
		// so nothing is shown.
		if (contentForToday == null) {
			return (NotificationCompat.Builder) null;
		}
		Pair<Integer, NotifyContent> indexedContent = contentForToday;
		NotifyContent content = indexedContent.getSecond();
		contentTitle = content.getTitle();
		contentText = content.getContent();
		String tag;
		// Today's position in NOTIFY_DATES picks the tracking tag; for example the second date
		// gives index 1 and tag "noel2", and any index above 2 maps to "noel4".
		switch(indexedContent.getFirst()) {
			case 0:
				tag = "noel1";
				break;
			case 1:
				tag = "noel2";
				break;
			case 2:
				tag = "noel3";
				break;
			default:
				tag = "noel4";
		}
		
		// Class.forName throws ClassNotFoundException for an unknown name, and that exception
		// propagates out of this method.
		Intent intent = new Intent(context, Class.forName(activityNameOrNull));
		intent.putExtra("notify_tracking_tag", tag);
		intent.putExtra("local_notify_action", tag);
		
		// The request code is the hash of the current millisecond time as a string, so successive
		// notifications get distinct PendingIntents. On API 31 and later the intent is immutable;
		// earlier versions replace the extras of a matching one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				String.valueOf(System.currentTimeMillis()).hashCode(),
				intent,
				Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
		);
		
		return (new NotificationCompat.Builder(context, "superfunnycollection_notify_channel_v2")
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setContentIntent(pendingIntent)
		);
	}
	
	@Override
	public void scheduleNext() {
		// Only the activity name is carried forward, because the next run needs it to build its
		// intent.
		Data data = (new Data.Builder())
				.putString("activity_name", getInputData().getString("activity_name")).build();
		
		LocalDateTime targetTime = NoelNotifyWorker.Companion.nextNotifyTime();
		// No later notify date remains, so no further work is enqueued and the chain ends.
		if (targetTime == null) {
			return;
		}
		
		WorkManager instance = WorkManager.getInstance(context);
		
		OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder( NoelNotifyWorker.class );
		
		// Tags are copied from this run, and any tag starting with "time#" is rewritten as "time#"
		// plus the new target in dd-MM-yyyy HH:mm form, so it names when the next run fires.
		for(String tag : getTags()) {
			if (tag.startsWith("time#")) {
				tag = targetTime.format(DateTimeFormatter.ofPattern("'time#'dd-MM-yyyy HH:mm"));
			}
			
			requestBuilder.addTag(tag);
		}
		
		// The delay runs in whole seconds from now to the target; fractional seconds are dropped.
		Duration duration = Duration.between(LocalDateTime.now(), targetTime);
		OneTimeWorkRequest request = requestBuilder.setInitialDelay(
						duration.getSeconds(),
						TimeUnit.SECONDS )
				.setInputData(data)
				.build();
		instance.enqueue(request);
	}
	
	/**
	 * The order matters: the position of today's match becomes the index into the JSON content
	 * list and picks the tag number.
	 */
	private static final List<LocalDate> NOTIFY_DATES = Arrays.asList(LocalDate.of(2021, 12, 11), LocalDate.of(2021, 12, 16), LocalDate.of( 2021, 12, 20 ), LocalDate.of( 2021, 12, 24 ));

	public static final class NoelNotifyCompanion {

		private NoelNotifyCompanion() {}

		/**
		 * Takes an ignored marker argument and delegates to the private constructor; Companion is
		 * created through it.
		 */
		public NoelNotifyCompanion(DefaultConstructorMarker marker) {
			this();
		}
		
		public final List<LocalDate> getNotifyDates() {
			return NoelNotifyWorker.NOTIFY_DATES;
		}
		
		/** Next notify date after today at the current hour and minute, adjusted by NotifyTimeUtil. */
		public final LocalDateTime nextNotifyTime() {
			LocalDateTime dateTime = LocalDateTime.now();
			LocalDate today = LocalDate.now();
			LocalDateTime candidate = null;
			
			// Scans indices 0 to 3, one for each entry of NOTIFY_DATES, and takes the first date
			// strictly after today. A date equal to today is skipped, so a run on a notify date
			// schedules the following one.
			int i = 0;
			LocalDate localDate;
			
			do {
				if(i > 3) {
					break;
				}
				localDate = this.getNotifyDates().get(i);
				if(today.isBefore(localDate)) {
					// Keeps the current hour and minute, so a run at 09:30 targets 09:30 on the
					// next date before clamping.
					candidate = localDate.atTime(dateTime.getHour(), dateTime.getMinute());
					break;
				}
				
				++i;
			} while(true);
			
			LocalDateTime it = candidate;
			if(it == null) {
				return null;
			}
			else {
				NotifyTimeUtil timeUtil = NotifyTimeUtil.INSTANCE;
				
				// clampToDaytime may yield null, and in that case nothing is scheduled.
				LocalDateTime localDateTime = timeUtil.clampToDaytime(it);
				if(localDateTime == null) {
					return null;
				}
				else {
					LocalDateTime target = localDateTime;
					DateTimeFormatter format = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
					RingtoneCache.logDebug("ScheduleNotify NOEL target " + target.format(format));
					return localDateTime;
				}
			}
		}
		
		/** Content for today's notify date paired with its index, or null if today is no notify date. */
		public final Pair<Integer, NotifyContent> loadContentForToday(Context context) {
			LocalDate today = LocalDate.now();
			Iterator<LocalDate> iterator = this.getNotifyDates().iterator();
			
			// -1 when today is not one of the notify dates
			int index = 0;
			// Counts entries until one equals today; for example, today matching the third date
			// leaves index 2.
			while(true) {
				if (!iterator.hasNext()) {
					index = -1;
					break;
				}
				
				LocalDate date = iterator.next();
				if (date.isEqual(today)) {
					break;
				}
				
				index++;
			}
			
			BufferedReader reader;
			try {
				// Opens the bundled JSON resource as UTF-8 text through an 8 KB buffer.
				InputStream inputStream = context.getResources().openRawResource(R.raw.notification_noel);
				reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192);
			}
			catch(JsonSyntaxException e) {
				return (Pair<Integer, NotifyContent>)null;
			}

			String file;
			try {
				file = TextStreamsKt.readText(reader);
			}
			catch(Throwable t) {
				CloseableKt.closeFinally(reader, t);
				if (t instanceof JsonSyntaxException || t instanceof IOException) {
					return (Pair<Integer, NotifyContent>)null;
				}
				throw t;
			}
			
			try {
				// Closes the reader after a successful read, before parsing.
				CloseableKt.closeFinally(reader, (Throwable)null);
				
				Gson gson = new Gson();
				// Parses the whole file as a JSON array of NotifyContent objects.
				List contents = (List)gson.fromJson( file, (new NoelContentTypeToken() ).getType() );
				
				if(contents != null) {
					// getOrNull returns null for index -1 or an index past the end of the list, so
					// a non-notify day or a short list yields null.
					NotifyContent content = (NotifyContent)CollectionsKt.getOrNull(contents, index);
					if(content != null) {
						return new Pair<Integer, NotifyContent>(index, content);
					}
				}
				
				return (Pair<Integer, NotifyContent>)null;
			}
			catch(Throwable t) {
				if (t instanceof JsonSyntaxException || t instanceof IOException) {
					return (Pair<Integer, NotifyContent>)null;
				}
				throw t;
			}
		}
	}
}
