/*
 * Wraps UserCentricBridgePlugin for the SDK. init stores the settings and ruleset ids and loads
 * the matching constants, and initialiseCallbacks registers the receiver. The show and TC string
 * methods give the bridge references to the handlers below. Each handler puts bridge state and the
 * event data into a response model, turns it into a JSONObject through Gson, and passes it to the
 * registered callback with false as the first argument. Call init before initialiseCMP, because
 * the ids that initialiseCMP reads start out empty. Events that arrive before callbacks are
 * registered are dropped.
 */
package co.mellavo.crux_sdk_android.compliance

import android.app.Activity
import android.content.Context

import co.mellavo.crux_sdk_android.compliance.UserCentrics.UserCentricBridgePlugin
import co.mellavo.crux_sdk_android.compliance.models.ApplyConsentsResponse
import co.mellavo.crux_sdk_android.compliance.models.GetTCStringResponse
import co.mellavo.crux_sdk_android.compliance.models.InitialiseCompleteResponse
import co.mellavo.crux_sdk_android.compliance.models.OnUserResponseResponse
import co.mellavo.crux_sdk_android.utils.CruxNativeResponse
import co.mellavo.crux_sdk_android.utils.UtilLogger

import com.google.gson.Gson
import com.usercentrics.sdk.UsercentricsConsentUserResponse
import com.usercentrics.sdk.UsercentricsServiceConsent

import org.json.JSONObject

class CompliancePlugin {
    private var callbacks: ComplianceCMPCallbacks? = null
    private val userCentricBridge = UserCentricBridgePlugin()
    private var settingsId = ""
    private var ruleSetId = ""

    //region Public methods
    fun init(context: Context, settingsID: String, ruleSetId: String) {
        this.settingsId = settingsID
        this.ruleSetId = ruleSetId
        // settingsID takes priority when both ids are set. When both are empty, load is skipped
        // and the constants keep their defaults.
        if(settingsID != ""){
            ComplianceConstants.load(settingsId)
        }else if(ruleSetId != ""){
            ComplianceConstants.load(ruleSetId)
        }
    }

    fun initialiseCallbacks(cbs: ComplianceCMPCallbacks) {
        callbacks = cbs
    }

    fun initialiseCMP(context: Context) {
        try {
            // Uses the same priority as init, so the id sent to the bridge matches the constants
            // that were loaded.
            if (settingsId != "") {
                Log.info(message = "Initialising usercentrics with settingsID : $settingsId")
                userCentricBridge.initialiseWithSettingId(context,settingsId,::handleCMPInitialisation)
            }
            else if(ruleSetId != ""){
                Log.info(message = "Initialising usercentrics with ruleSetId : $ruleSetId")
                userCentricBridge.initialiseWithRuleSetId(context,ruleSetId,::handleCMPInitialisation)
            }else{
                Log.error(message = "SettingsId and RulesetID both are unset. Returning ...")
            }
        } catch (e: Exception) {
            // Any exception from the bridge is reported as a failed init with consent management
            // not required, so the receiver still gets an init event.
            handleCMPInitialisation(false, false)
        }
    }

    fun getTCStringInCallback(){
        // The bridge asks for the TCF data; the TC string is delivered later, to
        // onTCStringResponse, once the data arrives.
        userCentricBridge.setGetTCStringCallback(::onTCStringResponse)
    }

    fun showCMPIfNeeded(activity: Activity) {
        // The bridge gets one handler for user responses and another for collected consents.
        userCentricBridge.showCMPIfNeeded(activity, ::handleOnResponse,::handleCollectConsent)
    }

    fun showCMPFirstLayer(context: Context) {
        userCentricBridge.showFirstLayer(context, ::handleOnResponse)
    }

    fun showCMPSecondLayer(context: Context) {
        userCentricBridge.showSecondLayer(context, ::handleOnResponse)
    }
    //endregion


    //region Handlers
    internal fun handleCMPInitialisation(
        isInitSuccess: Boolean,
        isConsentManagementRequired: Boolean
    ) {
        val initResponse =
            InitialiseCompleteResponse(userCentricBridge.getUcSettings(), isInitSuccess, isConsentManagementRequired)
        // Serialising to a Gson string and parsing it back gives the JSONObject that
        // CruxNativeResponse carries. Its keys are the model's serialised field names.
        val initResponseJson = Gson().toJson(initResponse)
        val initResponseJSObject = JSONObject(initResponseJson)

        // With no callbacks registered, the response is built and then discarded.
        callbacks?.onCMPInitialisedCallback(CruxNativeResponse(false, initResponseJSObject))
    }

    internal fun handleCollectConsent(consents: List<UsercentricsServiceConsent>) {
        // The TC string is read from the bridge when the consents arrive and is not passed in by
        // the caller.
        val consentResponse =
            ApplyConsentsResponse(userCentricBridge.getTcString(),userCentricBridge.getUcSettings(), consents = consents)
        val applyConsentsResponseJson = Gson().toJson(consentResponse)
        val applyConsentsResponseJSObject = JSONObject(applyConsentsResponseJson)

        callbacks?.onConsentsReceivedCallback(
            CruxNativeResponse(
                false,
                applyConsentsResponseJSObject,
            )
        )
    }

    /**
     * value may be null. Gson's default settings leave out null fields, so the JSON then has no
     * key for it.
     */
    internal fun handleOnResponse(value: UsercentricsConsentUserResponse?) {
        val onUserResponseResponse =
            OnUserResponseResponse(userCentricBridge.getTcString(), userCentricBridge.getUcSettings(), value)
        val onUserResponseJson = Gson().toJson(onUserResponseResponse)
        val onUserResponseJSObject = JSONObject(onUserResponseJson)

        callbacks?.onCMPResponseCallback(
            CruxNativeResponse(
                false,
                onUserResponseJSObject
            )
        )
    }


    /**
     * message is the TC string the bridge delivers after getTCStringInCallback has been called.
     */
    internal fun onTCStringResponse(message: String) {
        val getTCStringResponse = GetTCStringResponse(userCentricBridge.getUcSettings(), message)
        val getTCStringResponseJson = Gson().toJson(getTCStringResponse)
        val getTCStringResponseJSObject = JSONObject(getTCStringResponseJson)
        callbacks?.onTCStringResponseCallback(
            CruxNativeResponse(
                false,
                getTCStringResponseJSObject
            )
        )
    }
    //endregion

    companion object {
        /**
         * The logger lives in the companion, so every instance shares it.
         */
        private var Log = UtilLogger()
    }
}
