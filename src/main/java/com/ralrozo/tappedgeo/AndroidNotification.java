/*
 * Posts game notifications from jobs that the static helpers schedule through
 * IGT_GameActivity.jobDispatcher under four tags. Every tag runs this same service. onStartJob()
 * hands the work to an AsyncTask, which builds the notification on a background thread and skips
 * posting while the game is resumed. The task then reports completion on the main thread through
 * jobFinished(). The cancel and clear helpers undo the schedule and remove what is shown.
 */
package com.ralrozo.tappedgeo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Random;

/**
 * Job service that posts one notification when a scheduled job fires. The jobParameters.getTag() value
 * "life_notification" gets the lives message, and anything else gets a random reminder.
 */
public class AndroidNotification extends JobService {

    /**
     * Holds the last task started; each onStartJob() call replaces it.
     */
    NotificationTask currentTask;
    /**
     * Shared by channel creation, setChannelId() and the channel deletion in both cancel helpers.
     */
    static String CHANNEL_ID = "tappedGeo_Channel_01";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // Override this method with the code that should run when the JobService is started
        currentTask = new NotificationTask(this, jobParameters){
            @Override
            protected void onPostExecute(Void result) {
                // Report finished
                finishJob(result);
            }
            protected void finishJob(Void result) {
                jobFinished(jobParameters, false);
            }
        };
        currentTask.execute();
        // True tells the dispatcher the work continues in the background and that jobFinished()
        // will be called later.
        return true;
    }
    public static class NotificationTask extends android.os.AsyncTask<Void, Void, Void>{

        Context context;
        JobParameters jobParameters;

        public NotificationTask(Context context, JobParameters jobParameters) {
            this.context = context;
            this.jobParameters = jobParameters;
        }

        @Override
        protected Void doInBackground(Void... params) {


            // No notification while the game is in the foreground; the job still finishes through
            // onPostExecute().
            if(IGT_GameActivity.resumed) return null;
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // create the notification

                // Create notification channel
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "TappedGeo", NotificationManager.IMPORTANCE_HIGH);

                    // Configure the notification channel
                    notificationChannel.setDescription("Life Notification");
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(false);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
                Notification.Builder notificationBuilder = new Notification.Builder(context);
                notificationBuilder.setTicker("Tapped Geo");
                Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
                notificationBuilder.setLargeIcon(largeIcon);
                Intent notificationIntent = new Intent(context,IGT_GameActivity.class);
                // With these two flags, a tap clears the app's existing task and starts the game
                // activity in a new one.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent contentIntent = PendingIntent.getActivity(context,
                        0, notificationIntent, 0);
            // Tags are compared ignoring case; any other tag, including all three game reminder
            // tags, takes the random branch.
            if (jobParameters.getTag().equalsIgnoreCase("life_notification")) {
                notificationBuilder.setSmallIcon(R.drawable.life_heart);
                notificationBuilder.setContentTitle("Tapped Geo : Lives refilled");
                notificationBuilder.setContentText("Got all lives back, Play now!");
            } else {
                Random rand = new Random();
                int min = 0;

                int max = 2;
                // n is 3, so nextInt() gives 0, 1 or 2. Cases 0 and 1 set the same text, so that
                // message is picked about two times in three.
                int n = max - min + 1;
                int selectedMessage = rand.nextInt(n);
                switch (selectedMessage) {
                    case 0:
                        notificationBuilder.setSmallIcon(R.drawable.notify_boy2);
                        notificationBuilder.setContentTitle("Tapped Geo");
                        notificationBuilder.setContentText("Tackle alien fruit puzzles!");
                        break;
                    case 1:
                        notificationBuilder.setSmallIcon(R.drawable.notify_boy2);
                        notificationBuilder.setContentTitle("Tapped Geo");
                        notificationBuilder.setContentText("Tackle alien fruit puzzles!");
                        break;
                    case 2:
                        notificationBuilder.setSmallIcon(R.drawable.notify_boy2);
                        notificationBuilder.setContentTitle("Tapped Geo");
                        notificationBuilder.setContentText("New fruit tap puzzles awaiting you!");


                }
            }

                // The light blinks white, 1000 ms on and 2000 ms off, and the notification is
                // dismissed when tapped.
                notificationBuilder.setContentIntent(contentIntent)
                        .setLights(Color.WHITE, 1000, 2000)
                        .setAutoCancel(true);
                notificationBuilder.setDefaults(Notification.DEFAULT_SOUND);
                notificationBuilder.setAutoCancel(true);
            // From Android 8.0 a notification needs a channel to be shown, so this id matches the
            // channel created above.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // Create channel to show notifications.
                notificationBuilder.setChannelId(CHANNEL_ID);
            }
            Notification notification = notificationBuilder.build();
                // FLAG_SHOW_LIGHTS is added to the built notification so the light settings take
                // effect.
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;



                // Every notification uses id 1, so a new one replaces any that is still shown.
                notificationManager.notify(1, notification);

            return null;
        }
    }



    /**
     * False means a job stopped before it finishes is not rescheduled.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Override this method if you want the JobService to be rescheduled if it is
        // stopped before it finished. Refer to the documentation of onStopJob for more details
        return false;
    }

    /**
     * Cancels all four scheduled jobs, deletes the channel on API 26 and up, then removes any
     * shown notifications.
     */
    public static void cancelNotifications(Context context){
        IGT_GameActivity.jobDispatcher.cancel("life_notification");
        IGT_GameActivity.jobDispatcher.cancel("game_notification_3");
        IGT_GameActivity.jobDispatcher.cancel("game_notification_7");
        IGT_GameActivity.jobDispatcher.cancel("game_notification_14");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT>=26)
        notificationManager.deleteNotificationChannel(CHANNEL_ID);
        notificationManager.cancelAll();

    }
    /**
     * Does the same as cancelNotifications() except that the life_notification job stays
     * scheduled.
     */
    public static void clearNotifications(Context context){
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if(android.os.Build.VERSION.SDK_INT>=26)
            notificationManager.deleteNotificationChannel(CHANNEL_ID);
        notificationManager.cancelAll();
        IGT_GameActivity.jobDispatcher.cancel("game_notification_3");
        IGT_GameActivity.jobDispatcher.cancel("game_notification_7");
        IGT_GameActivity.jobDispatcher.cancel("game_notification_14");
    }



    /**
     * Zero or negative seconds do nothing. Otherwise any pending life job is cancelled first, and
     * a new one is scheduled only while LifeManager.getLives() is 11 or less. For example, 600
     * gives a window of 600 to 610 seconds.
     */
    public static void scheduleLifeNotification(int seconds){
        if(seconds>0){
            IGT_GameActivity.jobDispatcher.cancel("life_notification");
            if(LifeManager.getLives()<=11){
                Job myJob = IGT_GameActivity.jobDispatcher.newJobBuilder()
                        .setService(AndroidNotification.class)
                        .setTag("life_notification")
                        .setTrigger(Trigger.executionWindow(seconds, seconds + 10))
                        .setLifetime(2)
                        .setRecurring(false)
                        .setConstraints(new int[]{2})
                        .setReplaceCurrent(false)
                        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        .build();
                IGT_GameActivity.jobDispatcher.mustSchedule(myJob);
            }
        }
    }
    /**
     * Cancels, then schedules three reminders at 259200, 604800 and 1209600 seconds (3, 7 and 14
     * days), each with a 10-second window; only the 14-day one recurs.
     */
    public static void scheduleGameNotifications(){
        IGT_GameActivity.jobDispatcher.cancel("game_notification_3");
        IGT_GameActivity.jobDispatcher.cancel("game_notification_7");
        IGT_GameActivity.jobDispatcher.cancel("game_notification_14");


        Job myJob_3Days = IGT_GameActivity.jobDispatcher.newJobBuilder()
                .setService(AndroidNotification.class)
                .setTag("game_notification_3")
                .setTrigger(Trigger.executionWindow(3 * 24 * 60 * 60, 3*24*60*60 + 10))
                .setLifetime(2)
                .setRecurring(false)
                .setConstraints(new int[]{2})
                .setReplaceCurrent(true)// Setting this to true.
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();


        Job myJob_7Days = IGT_GameActivity.jobDispatcher.newJobBuilder()
                .setService(AndroidNotification.class)
                .setTag("game_notification_7")
                .setTrigger(Trigger.executionWindow(7 * 24 * 60 * 60, 7 * 24 * 60 * 60 + 10))
                .setLifetime(2)
                .setRecurring(false)
                .setConstraints(new int[]{2})
                .setReplaceCurrent(true)// Setting this to true.
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();
        Job myJob_14Days = IGT_GameActivity.jobDispatcher.newJobBuilder()
                .setService(AndroidNotification.class)
                .setTag("game_notification_14")
                .setTrigger(Trigger.executionWindow(14 * 24 * 60 * 60, 14 * 24 * 60 * 60 + 10))
                .setLifetime(2)
                .setRecurring(true)
                .setConstraints(new int[]{2})
                .setReplaceCurrent(true)// Setting this to true.
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .build();

        // mustSchedule() throws, rather than returning a result code, when the dispatcher cannot
        // schedule a job.
        IGT_GameActivity.jobDispatcher.mustSchedule(myJob_3Days);
        IGT_GameActivity.jobDispatcher.mustSchedule(myJob_7Days);
        IGT_GameActivity.jobDispatcher.mustSchedule(myJob_14Days);




    }

}
