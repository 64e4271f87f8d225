/*
 * Static helpers for sharing data and promotion across games. SaveSharedData stores this game's
 * shared data in the local DBHelper table. FetchSharedData queries other games' content providers,
 * keeps the most recently updated result, and sends it to both the JS layer and the Flutter
 * module. Other helpers open SMS or WhatsApp, read phone contacts with a dial-code prefix, check
 * installed packages and report Adjust attribution. All of them rely on the static context, and
 * the SMS helper relies on the activity, so setActivity or setContext must run before these calls.
 */
package in.mellavo.pspn;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import in.mellavo.PSPNGameSpecific;
import in.mellavo.jigsaw_puzzle.R;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class XPromoUtil {

    /**
     * Only openSmsWithContact uses the activity; setActivity also makes it the context.
     */
    private static Activity activity;
    private static Context context;


    public static void setActivity(Activity mainActivity) {
        activity = mainActivity;
        context = activity;
    }

    //This is used by SaveSharedData and FetchSharedData class objects
    public static void setContext(Context newContext) {
        // Changes only the context, so openSmsWithContact still returns false until setActivity
        // has been called.
        context = newContext;
    }

    public static void showContactBook() {

        String contactRequest = RequestForContactsPermission();
        // Forwards the result of RequestForContactsPermission to the JS callback
        // contactBookObj.showContactBook.
        PSPNGameSpecific.sendJSCallBack("contactBookObj.showContactBook", contactRequest);
    }

    private static void openWhatsAppWithPhone(String message, String phone)
    {
        PackageManager packageManager = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        try {
            // The message is URL-encoded as UTF-8, but the phone is inserted as given.
            String url = "https://api.whatsapp.com/send?phone="+ phone +"&text=" + URLEncoder.encode(message, "UTF-8");

            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            // NEW_TASK lets startActivity work when the context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // When WhatsApp cannot handle the intent, nothing is opened and no error is reported.
            if (i.resolveActivity(packageManager) != null) {
                context.startActivity(i);
            }
        } catch (Exception e){
            e.printStackTrace();
            PSPNGameSpecific.logException(e);
        }
    }


    public static boolean openSmsWithContact(String message, String contactNumber){

        if(activity == null){
            return false;
        }
        // Points PSPNGameSpecific at the activity before the intent starts, so the failure message
        // below has an activity to show on.
        PSPNGameSpecific.setContext(activity);
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"));
            smsIntent.putExtra("address", contactNumber);
            smsIntent.putExtra("sms_body", message);
            activity.startActivity(smsIntent);
            return true;
        }
        catch (Exception e) {
            PSPNGameSpecific.showMessage("Unable to complete action. Please try again in some time.");
            return false;
        }
    }

    public static String GetCountryZipCode(){
        String CountryID= "";
        String CountryZipCode="";

        // Each entry is split on commas: the second field is compared with the country code, and
        // the first field is returned on a match.
        String[] rl= context.getResources().getStringArray(R.array.country_dial_codes);
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // The SIM country is upper-cased. When it is not two letters, for example empty without a
        // SIM, the device locale country is used. The method returns "" when no entry matches.
        CountryID= manager.getSimCountryIso().toUpperCase();
        if(CountryID == null || CountryID.length() != 2) {
            CountryID = Locale.getDefault().getCountry();
        }
        for(int i=0;i<rl.length;i++){
            String[] g=rl[i].split(",");
            if(g[1].trim().equals(CountryID.trim())){
                CountryZipCode=g[0];
                break;
            }
        }
        return CountryZipCode;
    }

    private static final String STARRED = "STARRED";
    private static final String TYPE = "TYPE";
    private static final String NUMBER = "NUMBER";
    private static final String NAME = "NAME";

    /**
     * Returns a map keyed by contact id, where each value is a map of NAME, STARRED, TYPE and
     * NUMBER strings. Only rows that have a phone number are queried, and each contact gets a
     * single entry.
     */
    public static HashMap FetchContacts(){
        String CountryZipCode = "+";
        CountryZipCode += GetCountryZipCode();
        StringBuilder phones = new StringBuilder("");
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID, // needed to lookup photo
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.STARRED,
                },
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ?",
                new String[] { "1" },
                null);

        HashMap contactsMap = new HashMap();
        if (cursor != null && cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Rows without a name, or with a name containing the "::" or ";;" separators, are
                // skipped. An empty name becomes "#".
                if(name == null || name.contains("::") || name.contains(";;"))
                    continue;
                if(name.equals("")){
                    name = "#";
                }
                String starred = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
                String phoneNumber = (cursor.getString(
                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                // stripSeparators removes formatting such as spaces and dashes. With dial code
                // "44", "0987 654-321" becomes "+440987654321" below.
                phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);

                if(phoneNumber == null || phoneNumber.equals("")){
                    continue;
                }

                // CountryZipCode is only "+" when the dial-code lookup found nothing; numbers are
                // then left without a prefix.
                if(!phoneNumber.contains("+") && !CountryZipCode.equals("+")){
                    phoneNumber = CountryZipCode + phoneNumber;
                }

                int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));


                // The first row seen for a contact is stored. A later row replaces its number only
                // when the stored type is not mobile and the new one is.
                if(!contactsMap.containsKey(contactId)) {
                    contactsMap.put(contactId, new HashMap());
                    ((HashMap) contactsMap.get(contactId)).put(NAME, name);
                    ((HashMap) contactsMap.get(contactId)).put(STARRED, starred);
                    ((HashMap) contactsMap.get(contactId)).put(TYPE, String.valueOf(type));
                    ((HashMap) contactsMap.get(contactId)).put(NUMBER, phoneNumber);
                }
                // Prefer the mobile number when a contact has several numbers.
                else{
                    if(!((String) ((HashMap) contactsMap.get(contactId)).get(TYPE)).equals(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)) && type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                        ((HashMap) contactsMap.get(contactId)).put(TYPE, String.valueOf(type));
                        ((HashMap) contactsMap.get(contactId)).put(NUMBER, phoneNumber);
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        HashMap tempContactsMap = new HashMap();
        for(Object o: contactsMap.entrySet()){
            Map.Entry mapElement = (Map.Entry)o;

            HashMap currentHashMap = (HashMap) mapElement.getValue();
            String key = (String) mapElement.getKey();

            if(!phones.toString().equals(""))
                phones.append(";;");
            phones.append((String) currentHashMap.get(NUMBER));
            phones.append("::");
            phones.append((String) currentHashMap.get(NAME));
            phones.append("::");
            phones.append((String) currentHashMap.get(STARRED));
        }

        return contactsMap;
    }


    public static boolean CheckForContactsPermission() {
        boolean permissionGranted = false;

        return permissionGranted;
    }

    public static String RequestForContactsPermission() {
        return "";
    }

    private static class SaveSharedData extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                String allGamesData = params[0];
                String crossGameProgress = params[1];
                // Runs off the main thread with the static context. The timestamp is in seconds,
                // which is the unit FetchSharedData compares.
                DBHelper mydb = new DBHelper(context);
                mydb.insertContact(allGamesData, getCurrentTimestamp(), crossGameProgress);
            } catch (Exception e) {
                PSPNGameSpecific.logException(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

        }
    }

    private static class FetchSharedData extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {

            // params[0] holds comma-separated package names and params[1] holds the matching
            // comma-separated game ids, paired by position.
            String packageNamesForApps = params[0];
            String gameIdsForPackageNames = params[1];

            int[] psgameids = XPromoConstants.PSGAMEIDS;
            String[] psgamePackageIds = XPromoConstants.PSGamesPackageIds;

            // The passed lists replace the XPromoConstants defaults only when both are non-empty,
            // have equal counts and every id parses.
            if(!packageNamesForApps.equals("") && !gameIdsForPackageNames.equals("")){
                // The -1 limit keeps trailing empty fields. So "1,2," counts three entries, and
                // the empty id fails to parse, which keeps the defaults.
                String[] gamesIdsList = gameIdsForPackageNames.split(",", -1);
                String[] packageNamesList = packageNamesForApps.split(",", -1);

                if(gamesIdsList.length > 0 && gamesIdsList.length == packageNamesList.length){
                    int[] tmpList =  new int[gamesIdsList.length];
                    try {
                        for (int i = 0; i < gamesIdsList.length; i++){
                            tmpList[i] = Integer.parseInt(gamesIdsList[i]);
                        }
                        // Both arrays are replaced only after every id has parsed, so a failure at
                        // any position keeps both defaults together.
                        psgameids = tmpList;
                        psgamePackageIds = packageNamesList;
                    } catch (NumberFormatException e) {
                        PSPNGameSpecific.logException(e);
                    }
                }
            }

            long maxLastUpdate = 0;
            int maxGameId = 0;
            String jsonInString = "";
            String progressData = "";
            // Keep the shared data of the game that was updated most recently.
            for(int i = 0; i < psgameids.length; i++) {
                Cursor cur = null;
                try {
                    // Each game's provider authority is its package name plus ".PROVIDER". The
                    // game id is passed as the only selection argument, with no selection string.
                    String providerAddress = "content://" + psgamePackageIds[i] + ".PROVIDER";
                    Long gameLastUpdate;
                    String selectionArg = Integer.toString(psgameids[i]);
                    Uri gameContentProviderUri = Uri.parse(providerAddress);
                    ContentResolver resolver = context.getContentResolver();

                    try {
                        // A query that throws, for example because that game is not installed,
                        // skips that game.
                        cur = resolver.query(gameContentProviderUri, null, null, new String[]{selectionArg}, null);
                    } catch (Exception e) {
                        Log.d("this is sql content ", e + " " + psgameids[i]);
                        continue;
                    }


                    if (cur != null) {
                        // Only the first row from each provider is read.
                        if (cur.moveToNext()) {
                            String gameData = cur.getString(cur.getColumnIndex("allGamesData"));
                            gameLastUpdate = cur.getLong(cur.getColumnIndex("lastUpdate"));

                            String gameProgress;
                            try {
                                // A provider without this column makes getColumnIndex return -1,
                                // so the read throws and the progress falls back to "".
                                gameProgress  = cur.getString(cur.getColumnIndex("crossGameProgress"));
                            } catch (Exception e) {
                                PSPNGameSpecific.logException(e);
                                gameProgress = "";
                            }


                            // Strictly greater, so on a tie the earlier game in the list wins.
                            // Given lastUpdate values 100 and 250, the game at 250 is chosen. If
                            // no game returns data, the payload keeps empty strings, game_id 0 and
                            // last_update 0.
                            if (gameLastUpdate > maxLastUpdate) {
                                maxLastUpdate = gameLastUpdate;
                                maxGameId = psgameids[i];
                                jsonInString = gameData;
                                progressData = gameProgress;
                            }
                        }
                        cur.close();
                    }
                } catch (Exception e) {
                    Log.d("Not data shared", e + " " + psgameids[i]);
                    if (cur != null) {
                        cur.close();
                    }
                }
            }

            JSONObject gameSaveData = new JSONObject();
            try {
                gameSaveData.put("allGamesData", jsonInString);
                gameSaveData.put("crossGameProgress", progressData);
                gameSaveData.put("game_id", maxGameId);
                gameSaveData.put("last_update", maxLastUpdate);
            }
            catch (Exception e){
                PSPNGameSpecific.logException(e);
                Log.i("jigsaw", "Exception while updating data sharing obj");
            }
            // The same payload goes to the JS callback and, below, to the Flutter module; both
            // calls are made from the background thread.
            PSPNGameSpecific.sendJSCallBack("questsObj.executingFunctionsAfterGettingSharedData", gameSaveData.toString());

            JSONObject fdata = new JSONObject();
            try {
                fdata.put("route", "pspn");
                fdata.put("action", "processSharedData");
                fdata.put("controller", "quests");
                // params carries the payload as a JSON string rather than as a nested object.
                fdata.put("params", gameSaveData.toString());
            }
            catch (Exception e){
                PSPNGameSpecific.logException(e);
                Log.i("jigsaw", "Exception while adding flutter parameters to data sharing obj");
            }
            PSPNGameSpecific.sendDataToFlutterModule(fdata.toString(), false);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

        }
    }

    public static void shareDataBetweenGames(String allGamesData, String crossGameProgress){
        // Each call starts a new task. Tasks started with execute run one after another on
        // AsyncTask's default serial executor.
        new SaveSharedData().execute(allGamesData, crossGameProgress);
    }

    public static void gettingSharedData(String packageNamesForApps, String gameIdsForPackageNames){
        new FetchSharedData().execute(packageNamesForApps, gameIdsForPackageNames);
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTimestamp() {
        // Whole seconds since the epoch; integer division drops the milliseconds.
        return getCurrentTimestampMs()/1000;
    }

    public static String getAdjustAttributionInformation(){
        JSONObject retData = new JSONObject();
        try{
            // If getAttribution returns null or a put fails, the exception is swallowed and the
            // result holds only the fields added so far, down to "{}".
            AdjustAttribution attribution = Adjust.getAttribution();
            retData.put("trackerToken", attribution.trackerToken);
            retData.put("trackerName", attribution.trackerName);
            retData.put("network", attribution.network);
            retData.put("adgroup", attribution.adgroup);
            retData.put("campaign", attribution.campaign);
            retData.put("creative", attribution.creative);
        } catch (Exception e){
        }
        return retData.toString();
    }

    // Returns true if any of the "^"-separated package names is installed.
    public static boolean areAnyOfTheAppsInstalled(String listOfPackageNamesOfInstalledApps) {
        try {
            // The -1 limit keeps empty entries, which never match a package name. Any failure
            // makes the method return false.
            List<String> listOfPackageNames = Arrays.asList(listOfPackageNamesOfInstalledApps.split("\\^", -1));
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> installedPackages = pm.getInstalledApplications(0);
            for (ApplicationInfo packageInfo : installedPackages) {
                if (listOfPackageNames.contains(packageInfo.packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;

    }

    /**
     * Takes a map shaped like the one from FetchContacts. For each contact it saves the stored
     * photo bytes as a file named after that contact's number.
     */
    private static class FetchContactPhotosTask extends AsyncTask<HashMap, Void, Void> {

        @Override
        protected Void doInBackground(HashMap... params) {
            HashMap phoneNumberList = new HashMap();
            HashMap contactsMap = params[0];

            for(Object o: contactsMap.entrySet()){
                Map.Entry mapElement = (Map.Entry)o;

                HashMap currentHashMap = (HashMap) mapElement.getValue();
                String contactId = (String) mapElement.getKey();

                // The map key must parse as a long; a non-numeric contact id throws and ends the
                // task.
                Uri my_contact_Uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
                Uri photoUri = Uri.withAppendedPath(my_contact_Uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                Cursor cursor = context.getContentResolver().query(photoUri,
                        new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
                if (cursor == null) {
                    continue;
                }
                byte[] photoBytes = null;
                if (cursor.moveToFirst()) {
                    photoBytes = cursor.getBlob(0);
                    // The file is named after the stored number, such as "+440987654321.png", and
                    // the photo bytes are saved unchanged.
                    String filename = currentHashMap.get(NUMBER) + ".png";
                    Log.d("jigsaw", "in photo function 3 contactId:" + filename);
                    PSPNGameSpecific.saveFileAs(filename, photoBytes);
                }
                cursor.close();
            }

            if (phoneNumberList.size() > 0) {
                String phoneNumberListAsJson = new JSONObject(phoneNumberList).toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {

        }
    }
}
