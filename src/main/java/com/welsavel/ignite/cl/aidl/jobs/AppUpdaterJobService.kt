/*
 * Runs a scheduled self-update check for the host app. onStartJob gates the work on opt-in and
 * install-source flags in SERVICE_LAYER_SHARED_PREF, connects IgniteServiceSdk if needed, and then
 * starts a worker thread. That thread runs checkAndUpdate, which posts the app's version and
 * device details to a latest-version endpoint and, if the server reports the app out of date, asks
 * the SDK to install an update that reports back through responseCallback. Whenever onStartJob
 * reaches the SDK step it returns true, so jobFinished is called later by checkAndUpdate or by the
 * connection-failure callback.
 */
package com.welsavel.ignite.cl.aidl.jobs

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.content.pm.PackageInfoCompat

import com.welsavel.ignite.cl.aidl.IgniteServiceSdk
import com.welsavel.ignite.cl.aidl.client.callbacks.IConnectionCallback
import com.welsavel.ignite.cl.aidl.client.callbacks.IResponseCallback
import com.welsavel.ignite.cl.aidl.client.models.InstallationProgress
import com.welsavel.ignite.cl.aidl.client.models.InstallationResponse
import com.welsavel.ignite.cl.aidl.client.models.TaskInfo
import com.welsavel.ignite.cl.aidl.client.models.error.InstallationError

import analytics.Analytics

import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.URL

import javax.net.ssl.HttpsURLConnection

import org.json.JSONException
import org.json.JSONObject

class AppUpdaterJobService : JobService() {

    companion object {
        /**
         * Does blocking network I/O, so it is reached only through AsyncMessageUpdate on a worker
         * thread. After the version check and any install request, it reports the job finished
         * without asking for a reschedule. An install it starts carries on through the SDK after
         * that.
         */
        private fun checkAndUpdate(service: AppUpdaterJobService, params: JobParameters?) {
            // Prepare Latest Version Request Body...
            val deviceInfo = JSONObject().apply {
                // These device fields go into the request as the nested deviceFeatures object.
                put("DeviceAPI", Build.VERSION.SDK_INT)
                put("Density", Resources.getSystem().displayMetrics.density)
                put("DeviceFirmware", Build.VERSION.INCREMENTAL)
                put("DeviceManufacturer", Build.MANUFACTURER)
                put("DeviceModel", Build.MODEL)
                put("DeviceOS", Build.VERSION.RELEASE)
            }
            val body = JSONObject().apply {
                put("packageName", service.packageName)
                // PackageInfoCompat merges the major and minor version codes into one long. On API
                // 33 and above, getPackageInfo takes a PackageInfoFlags object instead of an int
                // flag.
                put(
                    "versionCode",
                    PackageInfoCompat.getLongVersionCode(
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            service.packageManager.getPackageInfo(
                                service.packageName,
                                PackageManager.PackageInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                            )
                        else
                            service.packageManager.getPackageInfo(
                                service.packageName,
                                PackageManager.GET_META_DATA
                            )
                    )
                )
                put("autoUpdate", true)
                put("deviceFeatures", deviceInfo)
                // Holds the host app's stored metadata plus callingPackageName; see
                // getUpdateMetadata.
                put("metadata", service.getUpdateMetadata())
            }
            Log.d("[AppUpdaterJobService]", "Latest Version Request Body: $body")

            // Check Latest Version Api
            val baseUrl = service.resources.getString(R.string.serviceApiApkFetchUrl)
            val endpoint = URL("$baseUrl/v2/apk/latest_version")
            // Becomes true only when the server answers 200 with latest_version set to false,
            // meaning an update is needed. For example, a body of {"latest_version": false} sets
            // it to true and leads to an install. Any other status code, an exception, or a
            // missing key leaves it false, so nothing is installed.
            var isLatestVersion = false
            val checkVersionConnection = endpoint.openConnection() as HttpsURLConnection
            checkVersionConnection.run {
                requestMethod = "POST"
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                doInput = true
                doOutput = true
            }
            try {
                // Writing the body sends the request; reading responseCode afterwards waits for
                // the server's reply.
                val outputStream = OutputStreamWriter(checkVersionConnection.outputStream)
                outputStream.write(body.toString())
                outputStream.flush()
                if (checkVersionConnection.responseCode == HttpsURLConnection.HTTP_OK) {
                    val response = BufferedReader(
                        InputStreamReader(checkVersionConnection.inputStream, Charsets.UTF_8)
                    ).use { it.readText() }
                    Log.d("[AppUpdaterJobService]", "Host App Check Latest Version Response Data: $response")
                    // If the key is missing or is not a boolean, getBoolean throws JSONException,
                    // which the catch below handles.
                    isLatestVersion = !JSONObject(response).getBoolean("latest_version")
                } else {
                    Log.d(
                        "[AppUpdaterJobService]",
                        "Host App Check Latest version Response Error: [${checkVersionConnection.responseCode} ${checkVersionConnection.responseMessage}]"
                    )
                }
            } catch (e: Exception) {
                Log.d("[AppUpdaterJobService]", "Host App Check Latest Version Exception: ${e.localizedMessage}")
            } finally {
                // Runs on every outcome, so the connection is released even after a failed request
                // or bad JSON.
                checkVersionConnection.disconnect()
            }

            // Check if Latest Version mismatched, make installation call...
            if (isLatestVersion) {
                // Reads the metadata again as a fresh object, so isAutoUpdateInstall goes only to
                // the install bundle and not to the request already sent.
                val metadata = service.getUpdateMetadata().apply {
                    put("isAutoUpdateInstall", true)
                }
                // optString returns an empty string when paymentPartner is absent.
                val paymentPartnerName = metadata.optString("paymentPartner")
                Log.d("[AppUpdaterJobService]", "Host App Update Installation Start Using SL API.")
                val bundle = Bundle().apply {
                    putString("partnerMetadata", metadata.toString())
                    // Maps this app's package name to its payment partner. A HashMap is
                    // Serializable, which lets putSerializable store it.
                    putSerializable("application_payment_partner_name", hashMapOf(service.applicationContext.packageName to paymentPartnerName))
                }
                val serviceAdapter = IgniteServiceSdk.instance()
                // Install progress and results arrive through responseCallback, not through this
                // call.
                serviceAdapter.install(service.packageName, service.responseCallback, bundle)
            }

            // Job Done...
            service.jobFinished(params, false)
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Log.d("[AppUpdaterJobService]", "Job Started")

        // If opt-in for auto update is false, no more job execution required...
        val optInPreferences = applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", MODE_PRIVATE)
        // The contains check turns an absent key into null, so only a stored true lets the job go
        // on.
        val optInForAutoUpdate = if (optInPreferences.contains("KEY_AUTO_UPDATE_OPT_IN"))
            optInPreferences.getBoolean("KEY_AUTO_UPDATE_OPT_IN", false)
        else
            null
        if (optInForAutoUpdate != true) {
            // Job Done...
            return false
        }

        // If opt-in for auto update true, then we will check for source of last installation...
        val installSourcePreferences = applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", MODE_PRIVATE)
        // An absent or false flag skips the installer check entirely.
        val checkInstallSource = if (installSourcePreferences.contains("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE"))
            installSourcePreferences.getBoolean("KEY_APP_UPDATE_CHECK_INSTALL_SOURCE", false)
        else
            null
        Log.d("[AppUpdaterJobService]", "Check Install Source flag is: $checkInstallSource")
        if (checkInstallSource == true) {
            // Looking for the package that installed this app
            var installingPackageFromPlayStore = false
            var lastInstallSourceName: String
            // On Android R and above, the installer name comes from InstallSourceInfo. If the
            // package lookup fails, the name stays empty.
            if ((Build.VERSION_CODES.R <= Build.VERSION.SDK_INT)) {
                lastInstallSourceName = ""
                try {
                    // A null installingPackageName becomes the string "null" through toString, so
                    // it never matches the store name.
                    lastInstallSourceName = applicationContext.packageManager
                        .getInstallSourceInfo(applicationContext.packageName)
                        .installingPackageName.toString()
                } catch (e: PackageManager.NameNotFoundException) {
                    // Unknown installer, the name stays empty
                }
            } else {
                // Before Android R, the older getInstallerPackageName call is used. A null result
                // here also becomes the string "null".
                lastInstallSourceName = applicationContext.packageManager
                    .getInstallerPackageName(applicationContext.packageName).toString()
            }
            Log.d("[AppUpdaterJobService]", "Last Install Source name is: $lastInstallSourceName")
            // Only an exact match on this installer name ends the job early. Any other installer,
            // or an unknown one, goes on to the version check.
            installingPackageFromPlayStore = lastInstallSourceName == "com.android.vending"

            // If installed from either application store, then no need to make version check request, job done.
            if (installingPackageFromPlayStore) {
                // Returning false tells the scheduler no work is pending, so jobFinished is not
                // needed.
                return false
            }
        }

        // If params, its extras, or the key is missing, init receives an empty string.
        val clientSecret = params?.extras?.getString("KEY_APP_CLIENT_SECRET") ?: ""
        // The log shows only whether the secret is present, never its value.
        Log.d("[AppUpdaterJobService]", "Client Secret In Job: ${if (clientSecret.isEmpty()) "" else "<hidden>"}")
        IgniteServiceSdk.init(applicationContext, clientSecret)
        // If already connected, the worker starts right away. Otherwise it waits for the connect
        // callback below.
        if (IgniteServiceSdk.instance().isConnected) {
            // Job has Started...
            Log.d("[AppUpdaterJobService]", "SL API Connected")

            Analytics.analyticsEventsItem(applicationContext, 110009, null)

            runUpdateInBackground(params)

        } else {
            Log.d("[AppUpdaterJobService]", "SL API Not Connected, Trying to Connect.")

            // The update check runs once the SL connection is established
            IgniteServiceSdk.instance().connect(object : IConnectionCallback {
                override fun onConnected() {
                    // Job has Started...
                    Log.d("[AppUpdaterJobService]", "SL API Connected")

                    Analytics.analyticsEventsItem(applicationContext, 110009, null)

                    runUpdateInBackground(params)

                }

                // Ends the job without a reschedule. The next run depends on how the job was
                // originally scheduled.
                override fun onDisconnected(error: String?) {
                    Log.d("[AppUpdaterJobService]", "SL API Not Connected. Job will be scheduled next time. [Error: $error]")

                    Analytics.analyticsEventsItem(applicationContext, 110009, null)

                    // Job Done...
                    jobFinished(params, false)
                }
            })

        }

        // Returning true keeps the job alive until jobFinished is called from checkAndUpdate or
        // onDisconnected.
        return true
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Log.d("[AppUpdaterJobService]", "Job Stopped")
        // Returning false tells the scheduler not to reschedule a stopped job. The worker thread
        // started earlier is not referenced here.
        return false
    }

    /**
     * Parses KEY_APP_UPDATE_METADATA. A missing or malformed string gives an empty object, and
     * callingPackageName is always added. For example, a stored {"paymentPartner":"X"} returns
     * that key plus callingPackageName set to this package.
     */
    @Throws(JSONException::class)
    fun getUpdateMetadata(): JSONObject {
        val metadataObject = applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", MODE_PRIVATE)
            .getString("KEY_APP_UPDATE_METADATA", null).also {
                Log.d("[AppUpdaterJobService]", "Metadata String From Host App: $it")
            }
            .let { metadataString ->
                try {
                    if (metadataString != null) JSONObject(metadataString) else JSONObject()
                } catch (e: JSONException) {
                    JSONObject()
                }
            }
            .apply {
                put("callingPackageName", applicationContext.packageName)
            }
        return metadataObject
    }

    /**
     * Starts a new plain thread on each call and keeps no reference to it.
     */
    fun runUpdateInBackground(params: JobParameters?) {
        val worker = AsyncMessageUpdate(this@AppUpdaterJobService, params)
        val thread = Thread(worker)
        thread.start()
    }

    @JvmField
    val responseCallback = object : IResponseCallback<InstallationResponse, InstallationProgress, InstallationError> {
        override fun onSuccess(result: InstallationResponse) {
            Log.d("[AppUpdaterJobService]", "onSuccess(${result.application})")
        }

        override fun onProgress(progress: InstallationProgress) {
            Log.d("[AppUpdaterJobService]", "onProgress(${progress.application} = ${progress.value.toInt()})")
        }

        override fun onError(error: InstallationError) {
            Log.d("[AppUpdaterJobService]", "onError(${error.application} = ${error.message})")
            // Clears the update-started flag that onStart set, then broadcasts the failure action
            // for any listening receiver.
            applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", MODE_PRIVATE)
                .edit().putBoolean("KEY_APP_UPDATE_START", false).apply()
            applicationContext.sendBroadcast(Intent().apply {
                action = "com.welsavel.ignite.ACTION_APP_UPDATE_FAILED"
            })
        }

        override fun onStart(taskInfo: TaskInfo) {
            Log.d("[AppUpdaterJobService]", "onStart(${taskInfo.application})")
            // Records in shared preferences that an update install has begun.
            applicationContext.getSharedPreferences("SERVICE_LAYER_SHARED_PREF", MODE_PRIVATE)
                .edit().putBoolean("KEY_APP_UPDATE_START", true).apply()
        }

        override fun onScheduled(taskInfo: TaskInfo) {
            Log.d("[AppUpdaterJobService]", "onScheduled(${taskInfo.application})")
        }
    }

    // Runs the version check and update off the main thread
    private class AsyncMessageUpdate(private val service: AppUpdaterJobService, private val params: JobParameters?) : Runnable {

        /**
         * Forwards to the companion's checkAndUpdate with the service and job parameters captured
         * at construction.
         */
        override fun run() {
            AppUpdaterJobService.checkAndUpdate(service, params)
        }
    }
}
