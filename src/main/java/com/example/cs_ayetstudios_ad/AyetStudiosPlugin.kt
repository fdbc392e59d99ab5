/*
 * Connects a Flutter method channel to the ayeT-Studios publisher SDK on Android. Calls from
 * Flutter arrive in onMethodCall, which reads the arguments, calls the SDK with the current
 * activity's application and answers right away. SDK callbacks later reach Flutter as channel
 * events through sendEvent, which posts them on the activity's UI thread. onAttachedToEngine sets
 * up the channel, and the activity lifecycle callbacks keep the activity reference, so both SDK
 * calls and events depend on an activity being attached.
 */
package com.example.cs_ayetstudios_ad

import android.app.Activity
import com.ayetstudios.publishersdk.AyetSdk
import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback
import com.ayetstudios.publishersdk.interfaces.g_2
import com.ayetstudios.publishersdk.messages.SdkUserBalance
import io.flutter.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** Flutter plugin bridging the ayeT-Studios publisher SDK. */
class AyetStudiosPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  /**
   * Set while the plugin is attached to an activity and cleared on detach; while it is null, SDK
   * calls get a null application and sendEvent drops events.
   */
  private var activity: Activity? = null


  private fun dispatchOnMainThread(method: String, map: Map<String, Any>?) {
    channel.invokeMethod(method, map)
  }

  /**
   * With no attached activity, the safe call skips runOnUiThread and the event is dropped without
   * notice; exceptions from posting are only logged.
   */
  fun sendEvent(method: String, map: Map<String, Any>?) {
    try {
      // Send event to UI Thread
      activity?.runOnUiThread {
        dispatchOnMainThread(method, map)
      }
    } catch (e: Exception) {
      Log.e("flutter_ayetstudios", "Error $e")
    }
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "cs_ayetstudios_android")
    channel.setMethodCallHandler(this)
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Removes the handler so Flutter calls no longer reach onMethodCall; onDetachedFromActivity
    // clears the activity reference separately.
    channel.setMethodCallHandler(null)
  }
  override fun onMethodCall(call: MethodCall, result: Result) {
    // The init, showOfferwallAd and showVideoAd calls report back through channel events; result
    // only answers that the call was taken, or that an argument is missing.
    if (call.method == "init") {
      // Arguments are checked before the SDK is called, so a missing uid or appKey returns an
      // error and init is never attempted.
      val uid: String = call.argument("uid") ?: return result.error("missing_argument", "uid", null)
      val appKey: String = call.argument("appKey") ?: return result.error("missing_argument", "appKey", null)
      AyetSdk.init(activity?.application, uid, object : UserBalanceCallback {
        override fun initializationFailed() {
          sendEvent("initializationFailed", null)
        }

        override fun userBalanceChanged(sdkUserBalance: SdkUserBalance) {
          // Both balance callbacks send the same event name with the same three balances, so
          // Flutter cannot tell a later balance change from the first initialization.
          sendEvent("initializationSuccess", mapOf("availableBalance" to sdkUserBalance.availableBalance, "spentBalance" to sdkUserBalance.spentBalance, "pendingBalance" to sdkUserBalance.pendingBalance))
        }

        override fun userBalanceInitialized(sdkUserBalance: SdkUserBalance) {
          sendEvent("initializationSuccess", mapOf("availableBalance" to sdkUserBalance.availableBalance, "spentBalance" to sdkUserBalance.spentBalance, "pendingBalance" to sdkUserBalance.pendingBalance))
        }
      }, appKey)
      result.success(null)
    }else if (call.method == "showOfferwallAd") {
      AyetSdk.getRewardedVideoCurrencyAmount()
      val name: String = call.argument("name") ?: return result.error("missing_argument", "name", null)
      AyetSdk.showOfferwall(activity?.application, name)
      result.success(null)
    } else if (call.method == "showVideoAd") {
      val name: String = call.argument("name") ?: return result.error("missing_argument", "name", null)
      // The callback methods forward videoNofill, videoWillBeShown and videoFinished events to
      // Flutter; the result.success below does not wait for them.
      AyetSdk.showVideoAd(activity?.application, name, 64, object: g_2 {

        override fun d() {
          sendEvent("videoNofill", null)
        }

        override fun e() {
          sendEvent("videoWillBeShown", null)
        }

        override fun f() {
          sendEvent("videoFinished", null)
        }
      })
      result.success(null)
    } else if (call.method == "getAvailableBalance") {
      // Each balance getter returns the SDK's value as the call result, read with the current
      // activity's application.
      result.success(AyetSdk.getAvailableBalance(activity?.application))
    } else if (call.method == "getSpentBalance") {
      result.success(AyetSdk.getSpentBalance(activity?.application))
    } else if (call.method == "getPendingBalance") {
      result.success(AyetSdk.getPendingBalance(activity?.application))

    } else if (call.method == "isInitialized") {
      result.success(AyetSdk.isInitialized())
    } else {
      result.notImplemented()
    }
  }

  /**
   * Left empty, so the old activity stays referenced until onReattachedToActivityForConfigChanges
   * replaces it.
   */
  override fun onDetachedFromActivityForConfigChanges() {
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    // After this, sendEvent drops events and SDK calls receive a null application until an
    // activity attaches again.
    activity = null
  }
}
