/*
 * Configures process-wide services once at app start: font substitution through ViewPump and
 * Calligraphy, and the base URL and headers for Fuel requests. The font choice depends on
 * prefersBoldFont(), which is read only here, so a later change to that preference applies only
 * after the process restarts.
 */
package org.quavalin.kentekeninfo

import android.app.Application
import android.os.Build
import com.github.kittinunf.fuel.core.FuelManager
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import org.quavalin.kentekeninfo.extensions.prefersBoldFont

class BaseApplication : Application() {
  override fun onCreate() {
    super.onCreate()
    val prefersBold = prefersBoldFont()
    val defaultFontPath = when {
      prefersBold -> getString(R.string.font_bold)
      else        -> getString(R.string.font_regular)
    }
    val boldFontPath = getString(R.string.font_bold)
    ViewPump.init(
      ViewPump.builder()
        .addInterceptor(
          CalligraphyInterceptor(
            CalligraphyConfig.Builder()
              .setDefaultFontPath(defaultFontPath)
              .setFontAttrId(R.attr.fontPath)
              .setFontMapper {
                // When bold is preferred, any font path a view asks for through the fontPath
                // attribute is replaced by the bold font. Otherwise the requested path is kept.
                when {
                  prefersBold -> boldFontPath
                  else        -> it
                }
              }
              .build()
          )
        )
        .build()
    )
    // Relative paths passed to Fuel calls resolve against this base, and Fuel sends the headers
    // below with each request.
    FuelManager.instance.basePath = "https://api.plates.example/v2"
    // Device is the manufacturer and model joined by one space, read from Build at startup.
    FuelManager.instance.baseHeaders = mapOf(
      "Platform" to "Android",
      "Version"  to "9.3.1",
      "Device"   to String.format("%s %s", Build.MANUFACTURER, Build.MODEL)
    )
  }
}
