/*
 * Mutable record of one service consent, filled field by field from library consents.
 */
package co.mellavo.crux_sdk_android.compliance.models

class ComplianceConsents(
    var dataProcessor: String,
    var isEssential: Boolean,
    var status: Boolean,
    var templateId: String,
    var version: String
    )
