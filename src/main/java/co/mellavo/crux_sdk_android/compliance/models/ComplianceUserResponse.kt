/*
 * Outcome of a user consent choice, with the interaction kept as a name string.
 */
package co.mellavo.crux_sdk_android.compliance.models

class ComplianceUserResponse(
    val consents: List<ComplianceConsents>,
    val controllerId: String,
    val userInteraction: String
    )
