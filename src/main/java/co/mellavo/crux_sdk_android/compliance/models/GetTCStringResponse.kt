/*
 * Pairs the current TC string with the settings map sent alongside it.
 */
package co.mellavo.crux_sdk_android.compliance.models

class GetTCStringResponse(
    var ucSettings: Map<String, String>,
    var tcString: String
)
