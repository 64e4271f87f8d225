/*
 * Reports initialisation status and whether consent still has to be collected.
 */
package co.mellavo.crux_sdk_android.compliance.models

class InitialiseCompleteResponse(
    var ucSettings: Map<String, String>,
    var status: Boolean,
    var shouldCollectConsent: Boolean
    )
