/*
 * Turns consent-library results into the SDK's own response classes by copying each consent into a
 * ComplianceConsents. ComplianceUserResponse handles a null response and maps the interaction
 * value to a name. OnUserResponseResponse wraps that result with the TC string and settings.
 */
package co.mellavo.crux_sdk_android.compliance.models

import com.usercentrics.sdk.UsercentricsServiceConsent

import j6.S_2
import j6.m0_2

/**
 * Shares the data class's name but takes library consents, so calls resolve by list type; order is
 * kept.
 */
fun ApplyConsentsResponse(tcString: String, ucSettings: Map<String, String>, consents: List<UsercentricsServiceConsent>): ApplyConsentsResponse {
    val resConsents: MutableList<ComplianceConsents> = mutableListOf()
    consents.forEach {
        resConsents.add(ComplianceConsents(it.dataProcessor, it.isEssential, it.status, it.templateId, it.version))
    }

    return ApplyConsentsResponse(tcString, ucSettings, resConsents)
}

fun ComplianceUserResponse(response: S_2?) : ComplianceUserResponse {
    val resConsents: MutableList<ComplianceConsents> = mutableListOf()
    // A null response leaves the consent list empty instead of failing.
    response?.consents?.forEach {
        resConsents.add(ComplianceConsents(
            it.dataProcessor,
            it.isEssential,
            it.status,
            it.templateId,
            it.version
        ))
    }

    // Any other or null value maps to ""; for example, a null response gives no consents,
    // controllerId "" and interaction "".
    val userInteractionString = when {
        response?.userInteraction == m0_2.ACCEPT_ALL -> "ACCEPT_ALL"
        response?.userInteraction == m0_2.DENY_ALL -> "DENY_ALL"
        response?.userInteraction == m0_2.NO_INTERACTION -> "NO_INTERACTION"
        response?.userInteraction == m0_2.GRANULAR -> "GRANULAR"
        else -> ""
    }


    return ComplianceUserResponse(resConsents, response?.controllerId ?: "", userInteractionString)
}

fun OnUserResponseResponse(tcString: String,
                           ucSettings: Map<String, String>,
                           response: S_2?
): OnUserResponseResponse {
    return OnUserResponseResponse(
        tcString,
        ucSettings,
        ComplianceUserResponse(response)
    )
}
