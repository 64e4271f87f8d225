/*
 * Keeps one lazily built ConfigProvider whose SDKConfig takes the settings stored by
 * initialiseSDKConfig; call that first, since an instance built earlier logs an error and never
 * receives them.
 */
package co.mellavo.crux_sdk_android.configProvider

import co.mellavo.crux_sdk_android.utils.UtilLogger

class ConfigProvider {

	var config = SDKConfig()

	init {
		val globalSettings = ConfigProvider.g
		if( globalSettings == null ) {
			Log.error(message = "You must call initialiseSDKConfig before accessing ConfigProvider.shared")
		} else {
			config.g = globalSettings
		}
	}

	companion object {

		var g: GlobalSettings? = null

		lateinit private var shared: ConfigProvider

		fun getInstance(): ConfigProvider {
			// Locking the companion stops two threads from each building an instance.
			synchronized(this) {
				if( !::shared.isInitialized ) {
					shared = ConfigProvider()
				}
				return shared
			}
		}

		fun initialiseSDKConfig(g: GlobalSettings) {
			ConfigProvider.g = g
			Log.info(message = "initialiseSDKConfig Done")
		}

		var Log = UtilLogger()

	}
}
