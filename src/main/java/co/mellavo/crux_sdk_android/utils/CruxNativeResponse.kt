/*
 * Wraps a success flag and a JSON payload and writes them under the keys "s" and "d"; a failed put
 * is logged and the partly filled object is returned.
 */
package co.mellavo.crux_sdk_android.utils

import org.json.JSONObject

data class CruxNativeResponse(
	val s: Boolean = true,
	val d: JSONObject = JSONObject()
) {

	fun toJSONObject(): JSONObject {
		val json = JSONObject()
		try {
			json.put("d", d)
			json.put("s", s)
		} catch (e: Exception) {
			Log.error(message = "Error in CruxNativeResponse for values : $d", throwable = e)
		}
		return json
	}

	companion object {
		private var Log = UtilLogger()
	}
}
