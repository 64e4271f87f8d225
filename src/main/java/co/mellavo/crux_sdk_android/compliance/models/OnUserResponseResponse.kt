/*
 * Response is nullable, though the OnUserResponseResponse factory function always passes a
 * non-null value.
 */
package co.mellavo.crux_sdk_android.compliance.models

class OnUserResponseResponse(
    var tcString: String,
    var ucSettings: Map<String, String>,
    var response: ComplianceUserResponse?
    )
