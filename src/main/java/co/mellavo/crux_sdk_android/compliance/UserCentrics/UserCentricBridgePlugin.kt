/*
 * Wraps a consent SDK for the host app. Two entry points build UsercentricsOptions from either a
 * ruleset id or a settings id, set a Firebase template id, and then share initialiseUC, which
 * reports success and whether consent must be collected through a two-boolean callback. Other
 * methods read configuration values and the TC string, or show the banner. showCMPIfNeeded either
 * opens the first-layer UI through collectConsent or passes stored consents to applyConsents. Each
 * method wraps its SDK calls in try/catch and logs failures through the shared companion logger
 * instead of rethrowing.
 */
package co.mellavo.crux_sdk_android.compliance.UserCentrics

import C6.FirebaseTemplate
import android.app.Activity
import android.content.Context
import co.mellavo.crux_sdk_android.compliance.ComplianceConstants
import co.mellavo.crux_sdk_android.utils.UtilLogger
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsServiceConsent
import j6.UiLayerSettings
import j6.UiSettings
import j6.UserCentrics
import j6.UsercentricsUi
import j6.UsercentricsUserResponse
import kotlin.reflect.KFunction1

class UserCentricBridgePlugin {

    companion object {
        /**
         * Shared by every instance and declared var, so one assignment swaps the logger used by
         * all methods in this class.
         */
        var Log: UtilLogger = UtilLogger()
    }


    /**
     * Initialises Usercentrics with the given ruleset id.
     *
     * @param context The context used to initialise the SDK.
     * @param rI The ruleset id.
     * @param onInitialised Receives whether initialisation succeeded and whether consent has to be collected.
     */
    fun initialiseWithRuleSetId(context: Context,rI: String,onInitialised: (Boolean, Boolean) -> Unit) {


        // consentMediation is enabled in both entry points; here the id goes into ruleSetId,
        // whereas initialiseWithSettingId fills settingsId instead.
        val options = UsercentricsOptions(
            loggerLevel = ComplianceConstants.USERCENTRIC_LOG,
            ruleSetId = rI,
            consentMediation = true
        )

        // Runs before initialiseUC, as in initialiseWithSettingId, so both entry points set the
        // same template id from ComplianceConstants.
        FirebaseTemplate.setFirebaseTemplateId(ComplianceConstants.MARKETING_DPS)

        initialiseUC(context, options, onInitialised)
    }

    /**
     * Same flow as initialiseWithRuleSetId but keyed by a settings id; onInitialised receives
     * (success, shouldCollectConsent).
     */
    fun initialiseWithSettingId(context: Context,sI: String,onInitialised: (Boolean, Boolean) -> Unit) {


        val options = UsercentricsOptions(
            settingsId = sI,
            loggerLevel = ComplianceConstants.USERCENTRIC_LOG,
            consentMediation = true
        )

        FirebaseTemplate.setFirebaseTemplateId(ComplianceConstants.MARKETING_DPS)
        initialiseUC(context, options, onInitialised)
    }

    /**
     * Private alias used by showCMPIfNeeded; it goes straight to showFirstLayer, which checks
     * readiness again before building the UI.
     */
    private fun collectConsent(context: Context, onUserResponse: KFunction1<UsercentricsUserResponse?, Unit>)
    {
        showFirstLayer(context, onUserResponse)
    }

    /**
     * Reports through onInitialised in every outcome: (true, shouldCollectConsent) when isReady
     * succeeds, and (false, false) both when isReady fails and when initialize or isReady throws.
     */
    private fun initialiseUC(context: Context, options: UsercentricsOptions, onInitialised: (Boolean, Boolean) -> Unit)
    {
        try {
            UserCentrics.initialize(context, options)

            UserCentrics.isReady(
                onSuccess = { status ->
                    onInitialised(true, status.shouldCollectConsent)
                },
                onFailure = { err ->
                    onInitialised(false,false)
                    Log.error(message = "initialiseUC error : " + err + " ", throwable = err)
                }
            )

        } catch (ex: Exception) {
            Log.error(message = "Exception in initialiseUC : " + ex.message, throwable = ex)
            onInitialised(false,false)
        }

    }

    /**
     * Keeps whatever keys were written before an exception. If getInstance or getCMPData throws,
     * the map is empty; if reading settingsId throws, only controllerId is present.
     */
    fun getUcSettings() : Map<String, String> {

        val result = mutableMapOf<String, String>()

        try {

        val uc = UserCentrics.getInstance()

        val cmpData = uc.getCMPData()

        result["controllerId"] = UserCentrics.getInstance().getControllerId()
        result["settingsId"] = cmpData.settings.settingsId
        result["userCountryCode"] = cmpData.userLocation.countryCode
        result["userRegionCode"] = cmpData.userLocation.regionCode
        result["variant"] = cmpData.activeVariant.name
        result["version"] = cmpData.settings.version
        }
        catch (ex: Exception) {
            Log.error(message = "Exception in getUcSettings : " + ex.message, throwable = ex)
        }

        return result
    }

    fun getTcString() : String
    {
        // Starts empty and is returned empty when getInstance or getTCFData throws; otherwise it
        // holds whatever the onSuccess lambda has assigned by the time the method returns.
        var tcString : String = ""
        try
        {
            UserCentrics.getInstance().getTCFData(onSuccess = { tcfData ->
                tcString = tcfData.tcString
            })

        }
        catch (ex: Exception) {
            Log.error(message = "Exception in getTcString : " + ex.message, throwable = ex)
        }

        return tcString
    }

    /**
     * Callback form of getTcString: the TC string reaches onTCStringResponse from inside
     * onSuccess. No failure handler is passed, so when getTCFData throws the callback is never
     * invoked and only a log entry remains.
     */
    fun setGetTCStringCallback(onTCStringResponse: KFunction1<String, Unit>) {
        try {
            UserCentrics.getInstance().getTCFData(
                onSuccess = { tcfData ->

                    val tcString = tcfData.tcString

                    onTCStringResponse(tcString)

                }
            )

        } catch (ex: Exception) {
            Log.error(message = "Exception in setGetTCStringCallback : " + ex.message, throwable = ex)

        }
    }

    /**
     * Shows the consent banner if required.
     *
     * @param activity The activity the banner is shown in.
     * @param onUserResponse Receives the user's response to the banner.
     * @param applyConsents Receives the stored consents when no banner has to be shown.
     */
    fun showCMPIfNeeded(activity: Activity, onUserResponse: KFunction1<UsercentricsUserResponse?, Unit>,applyConsents: (List<UsercentricsServiceConsent>) -> Unit)
    {
        try {

            // When isReady fails, neither onUserResponse nor applyConsents is called; the error is
            // only logged, so callers get no signal.
            UserCentrics.isReady(
                onSuccess = { status ->
                    Log.debug(message = "received UserCentrics.shouldCollectConsent : " + status.shouldCollectConsent)
                    if (status.shouldCollectConsent) {
                        // The activity is passed where a Context is expected, so the banner UI is
                        // built on that Activity.
                        collectConsent(activity,onUserResponse)

                    }else{
                        // The consents come from the readiness status itself, not from a separate
                        // query.
                        applyConsents(status.consents)
                        Log.debug(message = "received consents : " + status.consents)
                    }
                },
                onFailure = { err ->
                    Log.error(message = "showCMPIfNeeded error : " + err + " ", throwable = err)
                }
            )

        } catch (ex: Exception) {
            Log.error(message = "Exception in showCMPIfNeeded : " + ex.message, throwable = ex)

        }
    }

    /**
     * Builds the UI only inside the isReady success path, with showPoweredBy set to true on the
     * first layer. The response, which may be null, is logged and forwarded unchanged to
     * onUserResponse.
     */
    fun showFirstLayer(context: Context, onUserResponse: KFunction1<UsercentricsUserResponse?, Unit>) {

        try {

            UserCentrics.isReady(
                onSuccess = { status ->

                    val uiLayerSettings = UiLayerSettings(
                        showPoweredBy = true
                    )
                    val uiSettings = UiSettings(
                        firstLayer = uiLayerSettings
                    )

                    val usercentricsUi = UsercentricsUi(
                        context = context,
                        uiSettings = uiSettings
                    )

                    usercentricsUi.showFirstLayer { userResponse ->

                        Log.debug(message = "received userResponse  : " + userResponse)
                        onUserResponse(userResponse)
                    }

                },
                onFailure = { err ->
                    Log.error(message = "showFirstLayer error : " + err + " ", throwable = err)
                }
            )

        } catch (ex: Exception) {
            Log.error(message = "Exception in showFirstLayer : " + ex.message, throwable = ex)

        }
    }

    /**
     * Unlike showFirstLayer, this builds UsercentricsUi with only the context, so the second layer
     * uses default UI settings. Readiness failures and exceptions are logged, and onUserResponse
     * is not called.
     */
    fun showSecondLayer(context: Context, onUserResponse: KFunction1<UsercentricsUserResponse?, Unit>) {
        try {

            UserCentrics.isReady(
                onSuccess = { status ->

                    val usercentricsUi = UsercentricsUi(
                        context = context
                    )

                    usercentricsUi.showSecondLayer { userResponse ->

                        Log.debug(message = "received userResponse  : " + userResponse)
                        onUserResponse(userResponse)
                    }

                },
                onFailure = { err ->
                    Log.error(message = "showSecondLayer error : " + err + " ", throwable = err)
                }
            )

        } catch (ex: Exception) {
            Log.error(message = "Exception in showSecondLayer : " + ex.message, throwable = ex)

        }
    }


}
