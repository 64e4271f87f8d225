/*
 * Holds compliance settings shared across the process, which load switches from a settings or
 * ruleset id. Known ids select staging or experiment values, and CompliancePlugin.init calls load.
 */
package co.mellavo.crux_sdk_android.compliance

import H6.c_2

class ComplianceConstants {

    companion object {

        private const val STAGING_SI="buSg9G6_YocdGm"
        private const val STAGING_RI="ZZYf1CTd7eol04"
        private const val MARKETING_DPS_STAGING="BDeDM2ymomUyGd"

        /**
         * Starts out equal to MARKETING_DPS_CONTROL, which keeps unknown ids on the control value.
         */
        var MARKETING_DPS = "ov5c-cKt1e11ez"

        private const val EXP_SI = "8VzhezHgwM6Cx6"
        private const val EXP_RI = "3eKNXKpGrjQc17"
        private const val MARKETING_DPS_EXP = "VtZxp5Ul8VIB_M"

        private const val MARKETING_DPS_CONTROL="ov5c-cKt1e11ez"

        private var USERCENTRIC_LOG_LEVEL = c_2.NONE
        /**
         * Copied from the private level once, when the companion is initialised.
         */
        var USERCENTRIC_LOG = USERCENTRIC_LOG_LEVEL

        // Staging ids also switch the Usercentrics log level to debug; unknown ids keep the control values
        fun load(id:String){
            // load never restores the defaults, so after a staging id, a later unknown id leaves
            // the staging values in place.
            when(id){
                STAGING_SI,STAGING_RI ->{
                    MARKETING_DPS = MARKETING_DPS_STAGING
                    USERCENTRIC_LOG = c_2.DEBUG
                }
                EXP_RI,EXP_SI ->{
                    MARKETING_DPS = MARKETING_DPS_EXP
                }
            }
        }
    }

}
