/*
 * Declares the four receivers that CompliancePlugin calls, each given a CruxNativeResponse that
 * wraps a JSON object built from consent platform state.
 */
package co.mellavo.crux_sdk_android.compliance

import co.mellavo.crux_sdk_android.utils.CruxNativeResponse

abstract class ComplianceCMPCallbacks {
    abstract fun onCMPInitialisedCallback(args: CruxNativeResponse)
    abstract fun onConsentsReceivedCallback(args: CruxNativeResponse)
    abstract fun onCMPResponseCallback(args: CruxNativeResponse)
    abstract fun onTCStringResponseCallback(args: CruxNativeResponse)
}
