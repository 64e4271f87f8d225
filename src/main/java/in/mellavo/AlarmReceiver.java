/*
 * Handles alarm broadcasts that decide whether to post the game's daily local notification and
 * which text it carries. onReceive reads the slot from the "info" JSON extra and classifies the
 * player as current (C) or lapsed (L) from the last-login day. It drops alarms outside 07:00–22:59
 * and routes the morning, evening and end-of-day slots into the C or L message pickers. Each
 * picker takes a string-array resource, lets an optional JSON text config override it, and passes
 * it to sendNotif, which applies the app-open, blocked and daily-limit checks before posting.
 * Counters and alternation state persist in the "notifPrefs" SharedPreferences, and exitApp may
 * end the process two minutes later.
 */
package in.mellavo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import in.mellavo.common.Analytics;
import in.mellavo.common.Controller;
import in.mellavo.common.PSUtil;
import in.mellavo.common.Track;
import in.mellavo.jigsaw_puzzle.MainActivity;
import in.mellavo.jigsaw_puzzle.R;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.loader.FlutterLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The instance fields are filled by onReceive before any handler runs, so the handle and send
 * methods depend on that call having run first on the same instance.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Holds the extras of the most recently posted notification; sendNotif assigns it just before
     * building the PendingIntent.
     */
    public static Bundle lastNotifBundle = null;
    /**
     * Gates logCrashlyticsException, so exceptions are only forwarded to Analytics once
     * Analytics.init has returned without throwing.
     */
    public static boolean isCrashlyticsInitSuccessful = false;
    Game game;
    private Context context = null;
    /**
     * Alarm slot read from the "type" key of the "info" JSON; it is compared against the Constants
     * alarm values and also goes into every tracking event.
     */
    private int notifSlot = 0;
    private int notifType = 0;
    /**
     * Cohort label used in tracking and in the click extras: "C" plus the consecutive-login count
     * for current players, "L" plus the lapsed-day count otherwise.
     */
    private String trackDay = "";
    private int lastLogin = 0;
    private int consLogins = 0;
    private int curDay = 0;
    /**
     * True only when the computed gap is zero, meaning the last login was the day before today; it
     * selects the daily-reward texts in setAndSendCNotif.
     */
    private boolean isC1Player = false;
    private int lapsedDays = 0;
    private boolean curPlayer = false;
    /**
     * Starts true and is cleared in onReceive before any send path; while true, sendNotif skips
     * the app-open and daily-limit checks.
     */
    private boolean isTestMode = true;
    /**
     * 0 means no generic C text was chosen during this broadcast; 1 or 2 names the variant chosen,
     * which is persisted only after a successful send.
     */
    private int lastGenericCNotifSent = 0;
    private int lastDPCNotifSent = 0;
    /**
     * Map from tracking names to optional title and message overrides; loadTextNotifConfigData
     * resets it to an empty object, so later has() checks find a non-null object once that method
     * has run.
     */
    private JSONObject textNotifConfig;
    /**
     * Static flags set from outside through setAppLive and setAppPaused; they are shared by every
     * receiver instance in the process.
     */
    private static boolean appLive = false, appPaused = false;
    private static final int APP_STOP_INTERVAL = 120 * 1000; // 120 seconds
    /**
     * Each early return inside the try leaves the method without reaching exitApp; that call runs
     * only after normal completion or after a caught exception.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //This method is called when the BroadcastReceiver is receiving an Intent broadcast

        try {
            this.context = context;

            // A failure here is swallowed so that notification handling continues; the flag stays
            // false and exception forwarding is skipped.
            try {
                Analytics.init(context);
                isCrashlyticsInitSuccessful = true;
            } catch (Exception ignored) {
            }

            // The helper singletons get the receiver's context before Game.get(), so the game
            // state can be read in a process started only for this alarm.
            PSUtil.setContext(context);
            Controller.setContext(context);
            Game.setContext(context);
            Util.setContext(context);
            Track.setContext(context);
            game = Game.get();

            Log.i("jigsaw", "notif: intent received");

            Bundle bundle = intent.getExtras();

            // A broadcast without extras or without an "info" string is counted as "info_null" and
            // otherwise ignored.
            if (bundle == null) {
                Track.trackCounterNative("local", "info_null", "", "", "", "", "", "1", "");
                return;
            }
            String info = bundle.getString("info");
            if (info == null) {
                Track.trackCounterNative("local", "info_null", "", "", "", "", "", "1", "");
                return;
            }

            // Loaded before the slot is parsed, so a malformed "info" JSON still throws into the
            // outer catch after the config has been read.
            loadTextNotifConfigData();
            JSONObject json = new JSONObject(info);
            notifSlot = json.getInt("type");

            Track.trackCounterNative("local", "alarm_received", Integer.toString((int) PSUtil.getCurrentTimestamp()), "", notifSlot + "", "", "", "1", "");

            Log.i("jigsaw", "notif: alarm received: " + notifSlot);

            // From here on, the app-open and daily-limit checks in sendNotif apply.
            isTestMode = false;

            lastLogin = game.getLastLogin();
            consLogins = game.getConsecutiveLogins();
            // Today's day of year minus one, matching the day numbering that lastLogin is compared
            // against below.
            curDay = Util.getDayOfYear() - 1 ;
            // A calendar moved back one year; its maximum day of year is the length of the year
            // that just ended, used to wrap a negative gap.
            Calendar lastYear = Calendar.getInstance();
            lastYear.add(Calendar.YEAR, -1);
            // lapsedDays counts whole days between the last login and today, excluding both. For
            // example, lastLogin 100 and curDay 103 give 2. Across the year end, lastLogin 364 and
            // curDay 2 give -363, which wraps to 2 after a 365-day year.
            lapsedDays = curDay - lastLogin - 1 ;
            // wrap around the year boundary, by the length of the year that ended
            if (lapsedDays < 0) {
                lapsedDays = lapsedDays + lastYear.getActualMaximum(Calendar.DAY_OF_YEAR);
            }
            // A lastLogin of 0 counts as current. A login today gives lapsedDays -1, which wraps
            // to 364 or 365, so the lapsed count is reset to 0 below for every current player. A
            // login yesterday, January 1 included, gives lapsedDays 0.
            curPlayer = (lastLogin == 0) || (lastLogin == curDay) || (lastLogin == (curDay - 1)) || (lapsedDays == 0);
            // Evaluated before the reset below, so a login yesterday is a C1 player while a login
            // today is not.
            isC1Player = (lapsedDays == 0);

            // Current players always carry a lapsed count of 0, so setAndSendLNotif only ever sees
            // lapsed players.
            if (curPlayer) {
                trackDay = "C" + consLogins;
                lapsedDays = 0;
            } else {
                trackDay = "L" + lapsedDays;
            }


            Log.d("jigsaw", "notif: lastLogin" + lastLogin + ", curDay" + curDay + ", lapsedDays" + lapsedDays + ", curPlayer" + curPlayer + ", trackDay" + trackDay);

            //Check if current time is one of the time slots for notif
            boolean timeRight = true;

            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // Allowed hours are 07:00 through 22:59 local time; for example hour 23 or hour 6 is
            // rejected and counted as "early_or_late".
            if (hour >= 23 || hour < 7) {
                timeRight = false;
            }

            if (!timeRight) { // it is not supposed to be a push at this time of day, ignore
                Log.i("jigsaw", "notif: NO-NOTIF :: " + ERRORS.EARLY_OR_LATE);

                Track.trackCounterNative("local", "not_sent", trackDay, "", "" + notifSlot, "text", "early_or_late", "1", "");

                return;
            }

            Log.i("jigsaw", "notif: notif params: " + lastLogin + ": " + consLogins + ": " + curDay + ": " + lapsedDays + ": " + curPlayer + ": " + trackDay);
            // Counted for every alarm inside the allowed hours, before the slot check, so slots
            // other than the three below are tracked here but send nothing.
            Track.trackCounterNative("local", "trigger_notif", trackDay, "", "" + notifSlot, "", "", "1", "");

            //Morning or evening notif
            if(notifSlot == Constants.ALARM_MORNING || notifSlot == Constants.ALARM_EVENING || notifSlot == Constants.ALARM_EOD)
                handleCAndLNotif();

        } catch (Exception e) {
            logCrashlyticsException(e);
            Log.i("jigsaw", "notif: exception " + e.getMessage());
        }
        // Runs even after a handled exception, so a failed alarm can still end the process when
        // the app is not live.
        exitApp();
    }

    /**
     * Called from outside to mark whether the app UI is running; exitApp and sendNotif both read
     * this flag.
     */
    public static void setAppLive(boolean appLive) {
        AlarmReceiver.appLive = appLive;
    }

    public static void setAppPaused(boolean appPaused) {
        AlarmReceiver.appPaused = appPaused;
    }

    /**
     * Schedules a process kill APP_STOP_INTERVAL later rather than at once, presumably letting the
     * notification post and pending preference writes finish first.
     */
    private void exitApp() {
        Log.i("jigsaw", "notif: exit application :: appLive: " + appLive);
        if (!appLive) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Re-checked when the timer fires, so opening the app within the two
                        // minutes cancels the kill.
                        if (!appLive) {
                            Log.i("jigsaw", "exit application");
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        AlarmReceiver.this.logCrashlyticsException(e);
                    }
                }
            }, APP_STOP_INTERVAL);
        }
    }

    /**
     * Current players go to the C flow with all three slots; lapsed players go to the L flow,
     * which handles only morning and evening.
     */
    void handleCAndLNotif() {
        Log.d("jigsaw", "notif: cl notif - " + curPlayer);

        if (curPlayer) {
            handleCNotif();
        } else {
            handleLNotif();
        }

    }

    /**
     * Picks the C text: C1 players alternate daily-reward texts by the parity of consLogins, for
     * example 3 gives daily_reward_1 and 4 gives daily_reward_2. Other current players get a
     * generic text when today's daily puzzle is solved, otherwise a daily-puzzle text. Each of
     * those alternates with the variant stored after the last successful send.
     */
    void setAndSendCNotif()
    {
        NotificationParams notifParams = new NotificationParams(context);
        String messArray[] = null;
        String trackStr = "";
        if (isC1Player) {

            if (consLogins % 2 == 1) {
                messArray = context.getResources().getStringArray(R.array.daily_reward_1);
                trackStr = "daily_reward_1";
            } else {
                messArray = context.getResources().getStringArray(R.array.daily_reward_2);
                trackStr = "daily_reward_2";
            }

        } else {

            // The field set here records the variant; sendNotif writes it to preferences only if
            // the notification is actually posted.
            if(game.getIsTodayDPSolved()) {

                // A stored 1 switches to variant 2, and a stored 2 or the default 0 switches to
                // variant 1, so successive sends alternate 1, 2, 1.
                if (getLastGenericCNotifSent() == 1) {
                    messArray = context.getResources().getStringArray(R.array.generic_2);
                    lastGenericCNotifSent = 2;
                    trackStr = "generic_2";
                } else {
                    messArray = context.getResources().getStringArray(R.array.generic_1);
                    lastGenericCNotifSent = 1;
                    trackStr = "generic_1";
                }
            } else {
                if (getLastDPCNotifSent() == 1) {
                    messArray = context.getResources().getStringArray(R.array.daily_puzzle_2);
                    lastDPCNotifSent = 2;
                    trackStr = "daily_puzzle_2";
                } else {
                    messArray = context.getResources().getStringArray(R.array.daily_puzzle_1);
                    lastDPCNotifSent = 1;
                    trackStr = "daily_puzzle_1";
                }
            }
        }

        // Each array is expected to hold the message at index 0 and the title at index 1; a config
        // override may replace both.
        String currentMessage = messArray[0];

        notifParams.setTitle(messArray[1]);
        notifParams.setMessage(currentMessage);

        setNotifFromConfigAndSend(notifParams, trackStr);
        Log.i("jigsaw", "notif: sending C notif: " + notifSlot);
    }

    /**
     * The end-of-day C alarm only nudges toward the daily puzzle; it is skipped and counted as
     * "eod_dp_solved" when today's puzzle is already solved.
     */
    void sendEodCNotif() {
        NotificationParams notifParams = new NotificationParams(context);
        if(game.getIsTodayDPSolved()) {
            Track.trackCounterNative("local", "not_sent", trackDay, "", "" + notifSlot, "text", "eod_dp_solved", "1", "");
            return;
        }

        String messArray[] = null;
        String trackStr = "";
        // Shares the "c_dp" alternation with setAndSendCNotif, so morning and end-of-day
        // daily-puzzle texts alternate across both flows.
        if (getLastDPCNotifSent() == 1) {
            messArray = context.getResources().getStringArray(R.array.daily_puzzle_2);
            lastDPCNotifSent = 2;
            trackStr = "daily_puzzle_2";
        } else {
            messArray = context.getResources().getStringArray(R.array.daily_puzzle_1);
            lastDPCNotifSent = 1;
            trackStr = "daily_puzzle_1";
        }

        String currentMessage = messArray[0];

        notifParams.setTitle(messArray[1]);
        notifParams.setMessage(currentMessage);

        setNotifFromConfigAndSend(notifParams, trackStr);
        Log.i("jigsaw", "notif: sending C notif: " + notifSlot);
    }

    /**
     * The morning slot always tries to send; the evening slot sends only when no morning
     * notification went out today.
     */
    void handleCNotif() {

        Log.d("jigsaw", "notif: consLogin: " + consLogins + "-" + isC1Player);

        if (notifSlot == Constants.ALARM_MORNING) {

            setAndSendCNotif();

        } else if (notifSlot == Constants.ALARM_EVENING) {

            // Relies on the "m_date" record written by sendNotif after a successful morning send,
            // so a morning alarm blocked by a check does not suppress the evening one.
            if (isMorningNotifSent()) {//we have to check if we have sent the morning notif
                Track.trackCounterNative("local", "not_sent", trackDay, "", "" + notifSlot, "text", "morning_notif_sent", "1", "");
            } else {
                setAndSendCNotif();
            }
        } else if (notifSlot == Constants.ALARM_EOD) {
            sendEodCNotif();
        }
    }

    /**
     * An end-of-day alarm for a lapsed player falls through both branches and sends nothing.
     */
    void handleLNotif() {
        if (notifSlot == Constants.ALARM_MORNING) {
            setAndSendLNotif();
        } else if (notifSlot == Constants.ALARM_EVENING) {
            if (isMorningNotifSent()) {
                Track.trackCounterNative("local", "not_sent", trackDay, "", "" + notifSlot, "text", "morning_notif_sent", "1", "");
            } else {
                setAndSendLNotif();
            }
        }
    }

    /**
     * Chooses the L text from the number of lapsed days, with one schedule up to 27 days and a
     * sparser cycle after that.
     */
    void setAndSendLNotif() {
        NotificationParams notifParams = new NotificationParams(context);
        String messArray[] = null;
        // This default is replaced on every path that reaches a send.
        String trackStr = "daily_reward_1";

        if (lapsedDays <= 27) {
            // Splits the lapsed days into blocks of five: only offsets 1, 2 and 3 in a block send,
            // and offsets 0 and 4 are skipped. An odd block picks the _1 variant and an even block
            // the _2 variant. For example, 6 gives block 1, offset 1, daily_puzzle_1; 1 gives
            // block 0, offset 1, daily_puzzle_2; 5 gives offset 0 and no notification.
            int week = lapsedDays / 5;
            Log.d("jigsaw", "notif: lapsed days - " + lapsedDays + ":" + week);
            int days = lapsedDays % 5;
            if (days == 1) {
                if (week % 2 == 1) {
                    trackStr = "daily_puzzle_1";
                    messArray = context.getResources().getStringArray(R.array.daily_puzzle_1);
                } else {
                    trackStr = "daily_puzzle_2";
                    messArray = context.getResources().getStringArray(R.array.daily_puzzle_2);
                }
            } else if (days == 2) {
                if (week % 2 == 1) {
                    trackStr = "generic_1";
                    messArray = context.getResources().getStringArray(R.array.generic_1);
                } else {
                    trackStr = "generic_2";
                    messArray = context.getResources().getStringArray(R.array.generic_2);
                }
            } else if (days == 3) {
                if (week % 2 == 1) {
                    trackStr = "daily_reward_1";
                    messArray = context.getResources().getStringArray(R.array.daily_reward_1);
                } else {
                    trackStr = "daily_reward_2";
                    messArray = context.getResources().getStringArray(R.array.daily_reward_2);
                }
            } else {
                Track.trackCounterNative("local", "not_sent", trackDay, "", "" + notifSlot, "text", "no_notif_L" + lapsedDays, "1", "");
                return;
            }
        } else {
            // After 27 days the cycle is 14 days long: a gap of 41, 55 and so on sends
            // daily_reward_1, a gap of 34, 48 and so on sends generic_1, and every other day is
            // counted as not sent.
            int days = (lapsedDays - 27) % 14;
            if (days == 0) {
                trackStr = "daily_reward_1";
                messArray = context.getResources().getStringArray(R.array.daily_reward_1);
            } else if (days == 7) {
                trackStr = "generic_1";
                messArray = context.getResources().getStringArray(R.array.generic_1);
            } else {
                Track.trackCounterNative("local", "not_sent", trackDay, "", "" + notifSlot, "text", "no_notif_L" + lapsedDays, "1", "");
                return;
            }
        }

        // Lapsed players have lastDPCNotifSent and lastGenericCNotifSent at 0 here, so an L send
        // never updates the C alternation state.
        String currentMessage = messArray[0];

        notifParams.setTitle(messArray[1]);
        notifParams.setMessage(currentMessage);

        setNotifFromConfigAndSend(notifParams, trackStr);
        Log.i("jigsaw", "notif: sending L notif: " + notifSlot);
    }

    /**
     * Test mode bypasses the app-open and daily-limit checks, and no title is set, so the
     * notification shows whatever title NotificationParams holds by default.
     */
    private void handleTestNotif() {
        isTestMode = true;
        NotificationParams notifParams = new NotificationParams(context);

        notifParams.setMessage("Test Notif");
        notifParams.setNotifTrackingName("test");

        notifParams.setLargeIcon(R.drawable.notif_game_icon);

        sendNotif(notifParams);

    }

    /**
     * Posts one notification after three gates in order: the app is open, notifications are
     * blocked, or the daily limit is reached. On success it updates the daily count, the morning
     * record and the C alternation state, then logs the send. It returns false when a gate stops
     * it, true after posting.
     */
    private boolean sendNotif(NotificationParams notifParams) {

        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel is created on each send from Android O onward; creating an existing channel
        // id again does not reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && mNotifyMgr != null) {
            NotificationChannel channel = new NotificationChannel(
                    Constants.NOTIFICATION_CHANNEL,
                    "Jigsaw",
                    NotificationManager.IMPORTANCE_HIGH);

            mNotifyMgr.createNotificationChannel(channel);
        }


        String notifName = notifParams.getNotifTrackingName();
        // The app counts as open only when it is live and not paused, so a backgrounded but live
        // app still receives the notification.
        if (!isTestMode && appLive && !appPaused) {
            Log.i("jigsaw", "notif:  Not sending notif as the app is open");
            Track.trackCounterNative("local", "not_sent", trackDay, notifName, "" + notifSlot, "text", "app_open", "1", "");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            if (mNotifyMgr != null) {
                if (!mNotifyMgr.areNotificationsEnabled()) {
                    Log.d("jigsaw", "notif: " + "System notification status - blocked in this device :'-(");
                    Track.trackCounterNative("local", "not_sent", trackDay, notifName, "" + notifSlot, "text", "trackBlock", "1", "");
                    return false;
                }
            }
        }

        // Checked after the blocked check, so a device with notifications off is counted as
        // "trackBlock" rather than "limit_reached".
        if (!isTestMode && isDailyNotifLimitReached()) {
            Track.trackCounterNative("local", "not_sent", trackDay, notifName, "" + notifSlot, "text", "limit_reached", "1", "");
            return false;
        }

        Intent intent = new Intent(context, MainActivity.class);
        // SINGLE_TOP delivers the tap to an existing MainActivity on top of the task instead of
        // stacking a new one; the extras carry the tracking fields for the click.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Bundle extra = new Bundle();
        extra.putString("from", "local");
        extra.putString("day", trackDay);
        extra.putString("notifName", notifName);
        extra.putString("notifSlot", "" + notifSlot);
        extra.putString("textOrImage", "text");

        intent.putExtras(extra);

        // Exposed statically so other code can read the extras of the last notification posted.
        lastNotifBundle = extra;

        Log.i("jigsaw", "Click tracking - on send:" + trackDay + ":" + notifName + ":" + notifSlot + ":" + "text");

        // The request code varies with the current timestamp, so intents posted at different times
        // get distinct PendingIntents and FLAG_UPDATE_CURRENT does not rewrite the extras of an
        // earlier one.
        int idx = (int) PSUtil.getCurrentTimestamp();
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE exists from API 23; newer platform versions require a mutability flag on
        // PendingIntents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(context, idx, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else
            pendingIntent = PendingIntent.getActivity(context, idx, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification notification = commonNotif(pendingIntent, notifParams.getTitle(), notifParams.getMessage(), notifParams.getLargeIcon());

        // A fixed notification id means each new daily notification replaces the one still shown
        // instead of adding another.
        mNotifyMgr.notify(Constants.DAILY_NOTIF_ID, notification);

        // The daily count increases only after a notification is posted, so gated or skipped
        // alarms do not use up the limit.
        incDailyNotifSent();

        if (notifSlot == Constants.ALARM_MORNING) setMorningNotifSent();
        // Persists which C variant was just sent, so the next C or end-of-day pick alternates to
        // the other one.
        if (lastDPCNotifSent > 0 || lastGenericCNotifSent > 0) setLastCNotifSent();

        Track.trackCounterNative("local", "sent", trackDay, notifName, "" + notifSlot, "text", "", "1", "");

        //logging the sent event
        Analytics.notifSentEventFor(trackDay, notifSlot + "", notifName, "text");

        return true;

    }

    /**
     * Builds the visible notification with BigTextStyle, so long messages can expand in the shade.
     * It also sets auto-cancel and only-alert-once; with the fixed id, replacing a notification
     * that is still shown updates it without a second sound or vibration.
     */
    private Notification commonNotif(PendingIntent contentIntent, String title, String mess, Bitmap bitmap) {
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, Constants.NOTIFICATION_CHANNEL)
                // Set required fields, including the small icon, the
                // notification title, and text.
                .setContentText(mess)
                .setContentTitle(title)
                .setContentIntent(contentIntent)
                        // Provide a large icon, shown with the notification in the
                        // notification drawer.
                .setLargeIcon(bitmap)
                        // Notification custom style icon
                .setSmallIcon(R.mipmap.icon_notif)
                .setOnlyAlertOnce(true)
                .setWhen(System.currentTimeMillis())
                        // Automatically dismiss the notification when it is touched.
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(mess));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notifBuilder.setChannelId(Constants.NOTIFICATION_CHANNEL);
        }

        return notifBuilder.build();
    }

    /**
     * The count is stored together with the date as a dd/MM/yyyy string; a date other than today
     * restarts it, so a stored 3 from yesterday becomes 1. The missing-key default -1 is also
     * replaced by 0, because the default date never matches today.
     */
    private void incDailyNotifSent() {
        SharedPreferences shPref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        int times_sent = shPref.getInt("times_sent", -1);
        String date_sent = shPref.getString("date_sent", "01/01/2000");

        Calendar c = Calendar.getInstance();
        String curDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());

        if (!date_sent.equals(curDate)) {
            times_sent = 0;
        }

        times_sent++;

        //Updating the times_sent
        Log.d("jigsaw", "notif: notif limit: times sent on " + curDate + " is " + times_sent);


        // apply() exists from Gingerbread onward and writes asynchronously, which is one reason
        // exitApp waits before killing the process.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            shPref.edit().putString("date_sent", curDate).putInt("times_sent", times_sent).apply();
        }
    }

    /**
     * Only variants chosen during this broadcast are written; a variant that was not chosen keeps
     * its stored value.
     */
    private void setLastCNotifSent() {

        if (lastGenericCNotifSent > 0) setLastGenericCNotifSent();
        if (lastDPCNotifSent > 0) setLastDPCNotifSent();

    }

    private void setLastDPCNotifSent() {
        SharedPreferences shPref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            shPref.edit().putInt("c_dp", lastDPCNotifSent).apply();
        }
    }

    private void setLastGenericCNotifSent() {
        SharedPreferences shPref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            shPref.edit().putInt("c_gen", lastGenericCNotifSent).apply();
        }
    }

    /**
     * Returns 0 when no generic C text has been sent yet, which the pickers treat the same as
     * variant 2 and answer with variant 1.
     */
    private int getLastGenericCNotifSent() {
        SharedPreferences shPref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        return shPref.getInt("c_gen", 0);
    }

    private int getLastDPCNotifSent() {
        SharedPreferences shPref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        return shPref.getInt("c_dp", 0);
    }

    /**
     * Records today's date as the morning-send day; the previous date is read only for the log
     * line.
     */
    private void setMorningNotifSent() {
        SharedPreferences shPref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);

        String date_sent = shPref.getString("m_date", "01/01/2000");
        Calendar c = Calendar.getInstance();
        String curDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
        Log.d("jigsaw", "notif: morning notif sent on " + date_sent + ": " + curDate);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            shPref.edit().putString("m_date", curDate).apply();
        }
    }

    /**
     * The limit comes from the game's runtime value, and 0 falls back to
     * Constants.NOTIF_LIMIT_PER_DAY. The limit is reached only when the stored count is at least
     * the limit and the stored date is today. For example, with limit 2, a count of 2 today
     * returns true, and a count of 5 from yesterday returns false.
     */
    private boolean isDailyNotifLimitReached() {
        SharedPreferences shPref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);
        int times_sent = shPref.getInt("times_sent", -1);
        String date_sent = shPref.getString("date_sent", "01/01/2000");

        Calendar c = Calendar.getInstance();
        String curDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());

        int dailyLimit = game.getNotifLimitRuntime();
        Log.d("jigsaw", "runtime notif val - " + dailyLimit);
        if (dailyLimit == 0) {
            dailyLimit = Constants.NOTIF_LIMIT_PER_DAY;
        }

        if ((times_sent >= dailyLimit) && date_sent.equals(curDate)) {
            Log.d("jigsaw", "notif: notif limit: " + dailyLimit + ", times sent on " + date_sent + " is " + times_sent + ", limit reached");
            return true;
        } else {
            Log.d("jigsaw", "notif: notif limit: " + dailyLimit + ", times sent on " + date_sent + " is " + times_sent + ", limit reached not reached");
            return false;
        }
    }

    /**
     * True when the stored morning date equals today's dd/MM/yyyy string; with no stored value,
     * the default date never matches, so the result is false.
     */
    private boolean isMorningNotifSent() {
        SharedPreferences shPref = context.getSharedPreferences("notifPrefs", Context.MODE_PRIVATE);

        String date_sent = shPref.getString("m_date", "01/01/2000");
        Calendar c = Calendar.getInstance();
        String curDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());

        //if morning notif is sent today return true
        if (date_sent.equals(curDate)) {
            return true;
        }

        return false;
    }

    /**
     * Exceptions are forwarded only when Analytics.init succeeded during this receiver's
     * onReceive.
     */
    private void logCrashlyticsException(Exception e) {
        if (isCrashlyticsInitSuccessful) Analytics.logException(e);
    }

    /**
     * Labels for reasons a notification is not sent; onReceive logs EARLY_OR_LATE.
     */
    public enum ERRORS {
        SENT_RECENTLY, C_0, C_NO_MATCH, C_SENT_RECENTLY,
        L_0, L_NO_MATCH, L_SENT_RECENTLY, NO_LIVES, DB_GRANTED, PU_DIFFERENT, EARLY_OR_LATE
    }

    /**
     * Loads optional text overrides when the game's notification-text flag is on and a config path
     * is set. The file comes from a Flutter asset when shouldUseLocalFileForNotifConfig is true,
     * otherwise from the file system. A failure while opening, reading or parsing leaves the empty
     * object set at the start.
     */
    private void loadTextNotifConfigData() {
        try {
            InputStream is;
            String json;
            textNotifConfig = new JSONObject("{}");

            if(!game.getNotifTextExpVar() || game.getFilePathForNotifConfig().equals("")) return;
            if (game.shouldUseLocalFileForNotifConfig()) {
                FlutterLoader loader = FlutterInjector.instance().flutterLoader();
                // Flutter assets are packaged under a lookup key that differs from the Dart-side
                // path, so the key is resolved before the asset is opened.
                String key = loader.getLookupKeyForAsset(game.getFilePathForNotifConfig());
                is = context.getAssets().open(key);
            } else {
                File file = new File(game.getFilePathForNotifConfig());
                is = new FileInputStream(file);
            }
            json = Util.convertStreamToString(is);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
                // An empty file keeps the empty config, so every text falls back to the string
                // resources.
                if (json.isEmpty()) {
                    Log.d("jigsaw", "notif: json is empty");
                    return;
                }

                textNotifConfig = new JSONObject(json);

                String expVarVal = game.getNotifTextExpVar() ? "1" : "0";

                // When the file has a top-level entry for the flag value, that entry becomes the
                // config. Otherwise the whole object is used as the map from tracking names to
                // overrides.
                if(textNotifConfig.has(expVarVal))
                    textNotifConfig = textNotifConfig.getJSONObject(expVarVal);

                Log.d("jigsaw", "notif: text notif config " + textNotifConfig.toString());
            }
        } catch (Exception e) {
            Log.d("jigsaw", "notif: exception while parsing json " + e.toString());
        }
    }

    /**
     * Fills the shared fields every text notification gets, then applies an override from the
     * config under the tracking name, for example "generic_1". The title and message are replaced
     * only when the entry has both "t" and "m"; otherwise the resource texts stay. Errors while
     * reading the entry are logged, and sending still goes ahead.
     */
    void setNotifFromConfigAndSend(NotificationParams notifParams, String trackStr) {

        notifParams.setLargeIcon(R.drawable.notif_game_icon);
        notifParams.setNotifTrackingName(trackStr);
        if (textNotifConfig.has(trackStr)) {
            try {
                JSONObject rootObj = textNotifConfig.getJSONObject(trackStr);
                if (rootObj.has("t") && rootObj.has("m")) {
                    notifParams.setTitle(rootObj.getString("t"));
                    notifParams.setMessage(rootObj.getString("m"));
                }
            } catch (Exception e) {
                Analytics.logException(e);
                Log.d("jigsaw", "Error while setting text notif params");
            }
        }

        // The boolean result is ignored; sendNotif itself tracks every not-sent outcome.
        sendNotif(notifParams);

    }
}
