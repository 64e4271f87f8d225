/*
 * Carries a TC string, a settings map and converted consent records together.
 */
package co.mellavo.crux_sdk_android.compliance.models

data class ApplyConsentsResponse(
    var tcString: String,
    var ucSettings: Map<String, String>,
    var consents: List<ComplianceConsents>
)
