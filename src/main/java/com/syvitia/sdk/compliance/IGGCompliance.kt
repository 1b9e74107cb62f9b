/*
 * Sorts the player into one of four compliance outcomes: postponed, guest, minor or adult. It
 * loads a named app config, falling back to a backup if loading fails, and parses it into
 * compliance settings. It then asks the real-name verification component for the player's state
 * and reports the outcome through one listener callback. The config's switches fill an
 * IGGComplianceStatus. For guests and minors, restrictions are built from the matching config
 * section's duration, time-period and payment-cap parts. The panel methods and check share the
 * same verification object.
 */
package com.syvitia.sdk.compliance

import android.content.Context
import com.syvitia.sdk.bean.IGGAppConfig
import com.syvitia.sdk.bean.IGGAppConfigBackup
import com.syvitia.sdk.bean.IGGEasternStandardTime
import com.syvitia.sdk.compliance.bean.IGGComplianceConfig
import com.syvitia.sdk.compliance.bean.IGGComplianceDurationRestriction
import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus
import com.syvitia.sdk.compliance.bean.IGGComplianceTimeRestriction
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction
import com.syvitia.sdk.realname.IGGRealNameVerification
import com.syvitia.sdk.realname.IGGVerificationPanelListener
import com.syvitia.sdk.realname.IGGVerificationStateListener
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState
import com.syvitia.sdk.service.IGGAppConfigService
import com.syvitia.util.LogUtils

class IGGCompliance {

    
    companion object {
        const val TAG = "IGGCompliance"
        /**
         * Default config name that check loads until setConfigName replaces it.
         */
        const val CONFIG_NAME = "compliance"
    }

    /**
     * The same instance serves the panel methods and the state request inside check, so the panel
     * and the check work on one verification component.
     */
    internal val realNameVerification = IGGRealNameVerification()

    /**
     * Read only when check starts a load, so changing it affects later checks and not one already
     * in flight.
     */
    private var configName: String = CONFIG_NAME

    /**
     * 开启实名认证界面
     * @param context 调用方的context
     * @param listener 不了解的请不要监听该回调
     */
    fun showRealNameVerificationPanel(context: Context, listener: IGGVerificationPanelListener) {
        realNameVerification.showPanel(context, listener)
    }

    fun closeRealNameVerificationPanel() {
        realNameVerification.closePanel()
    }

    /**
     * 设置配置名称，默认为compliance
     */
    fun setConfigName(configName: String) {
        this.configName = configName
    }

    /**
     * Works asynchronously through two nested callbacks: config load, then verification state.
     * Each path ends with at most one listener call. A null listener silently drops the result.
     */
    fun check(listener: IGGComplianceClearListener?) {
        val configService = IGGAppConfigService()
        // A new service is created for every check, so no load state is kept between calls.
        configService.loadConfig(configName, object : IGGAppConfigService.AppConfigListener {

            override fun onAppConfigLoadFinished(appconfig: IGGAppConfig?, serverTime: IGGEasternStandardTime) {
                process(appconfig, serverTime)
            }

            // A failed load that still has a backup is handled exactly like a success, using the
            // backup's config and the current time. Without a backup, onError (code 330102,
            // wrapping ex) fires only if ex reports an occurred error; otherwise nothing is
            // reported.
            override fun onAppConfigLoadFailed(backup: IGGAppConfigBackup?, currentTime: IGGEasternStandardTime, ex: IGGException) {
                if (backup == null) {
                    LogUtils.d(TAG, "load AppConf Error.")
                    if (ex.isOccurred) {
                        listener?.onError(IGGException.exception("330102", null, "20", ex))
                    }
                } else {
                    LogUtils.d(TAG, "load from backup.")
                    process(backup.appConf, currentTime)
                }
            }

            private fun process(appconfig: IGGAppConfig?, time: IGGEasternStandardTime) {
                // A null config or raw string is passed on as an empty string. A null parse result
                // is reported as error 330103 before any verification request is made.
                val rawString = appconfig?.rawString ?: ""
                val config = IGGComplianceConfig.parseFromJson(rawString)
                if (config == null) {
                    listener?.onError(IGGException.exception("330103", "20"))
                    return
                }

                LogUtils.d(TAG, config.toString())
                LogUtils.d(TAG, "RealName Verification request.")
                // Verification is requested only after the config parsed. A verification error
                // becomes onError with code 330101, wrapping the original exception.
                realNameVerification.requestState(object : IGGVerificationStateListener {
                    override fun onResult(ex: IGGException, result: IGGRealNameVerificationResult?) {
                        if (ex.isOccurred) {
                            listener?.onError(IGGException.exception("330101", null, "20", ex))
                            return
                        }
                        // If the request reports no error but gives a null result, none of the
                        // listener callbacks fires.
                        if (result != null) {
                            val status = IGGComplianceStatus()
                            status.realNameVerificationResult = result
                            // With the master switch off, every feature flag is forced false and
                            // the mode is graceful. onPostponing is called without restrictions
                            // and without setting a timestamp.
                            if (!config.on) {
                                status.isRealNameVerficationEnable = false
                                status.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
                                status.isGuestRestrictEnable = false
                                status.isMinorsRestrictEnable = false
                                listener?.onPostponing(status)
                                return
                            }

                            // Each missing sub-section turns its feature off. A missing real-name
                            // section also selects graceful mode rather than mapping a config
                            // value.
                            val realNameConfig = config.realNameConfig
                            if (realNameConfig == null) {
                                status.isRealNameVerficationEnable = false
                                status.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
                            } else {
                                status.isRealNameVerficationEnable = realNameConfig.on
                                status.realNameVerficationMode = IGGComplianceStatus.RealnameMode.getMode(realNameConfig.mode)
                            }

                            val guestComplianceConfig = config.guestComplianceConfig
                            if (guestComplianceConfig == null) {
                                status.isGuestRestrictEnable = false
                            } else {
                                status.isGuestRestrictEnable = guestComplianceConfig.on
                            }

                            val minorsComplianceConfig = config.minorsComplianceConfig
                            if (minorsComplianceConfig == null) {
                                status.isMinorsRestrictEnable = false
                            } else {
                                status.isMinorsRestrictEnable = minorsComplianceConfig.on
                            }

                            // Any state other than Authorized counts as a guest. Restrictions are
                            // built only when guest restriction is enabled, and are otherwise
                            // passed as null. The timestamp is set in both cases.
                            if (IGGRealNameVerificationState.IGGRealNameVerificationAuthorized != result.state) {
                                var restrictions: IGGComplianceRestrictions? = null
                                if (status.isGuestRestrictEnable) {
                                    restrictions = generatorGuestRestrictions(result, config)
                                }
                                status.timestamp = generatorTimestamp(appconfig, time)
                                LogUtils.d(TAG, "player is guest.")
                                listener?.onGuest(status, restrictions)
                                return
                            }

                            // An authorized adult gets no restrictions, and the timestamp is left
                            // unset.
                            if (!result.isMinor) {
                                LogUtils.d(TAG, "player is adult.")
                                listener?.onAdult(status)
                                return
                            }

                            // For minors, restrictions and the timestamp are produced only when
                            // minor restriction is enabled. Otherwise onMinor receives null
                            // restrictions and the status keeps its default timestamp.
                            var restrictions: IGGComplianceRestrictions? = null
                            if (status.isMinorsRestrictEnable) {
                                restrictions = generatorMinorRestrictions(result, config)
                                status.timestamp = generatorTimestamp(appconfig, time)
                            }
                            LogUtils.d(TAG, "player is minor.")
                            listener?.onMinor(status, restrictions)
                        }

                    }
                })
            }
        })
    }

    /**
     * Returns milliseconds. The device clock is used when the config is local or absent. Otherwise
     * the server time, which is in seconds, is multiplied by 1000; for example, 1500 becomes
     * 1500000. A null server timestamp also falls back to the device clock.
     */
    internal fun generatorTimestamp(appconfig: IGGAppConfig?, time: IGGEasternStandardTime): Long {
        val useDeviceClock = appconfig?.isLocalConfig ?: true
        LogUtils.d(TAG, "using device clock? $useDeviceClock")
        var timestamp = System.currentTimeMillis()
        if (!useDeviceClock && time.timestamp != null) {
            timestamp = time.timestamp!! * 1000
        }
        return timestamp
    }

    /**
     * Always returns an object. All three parts are null when the guest section is missing.
     * Otherwise each part is built on its own and is null when its own config piece is missing.
     */
    internal fun generatorGuestRestrictions(result: IGGRealNameVerificationResult, complianceConfig: IGGComplianceConfig): IGGComplianceRestrictions {
        val restrictions = IGGComplianceRestrictions()

        val guestComplianceConfig = complianceConfig.guestComplianceConfig
        if (guestComplianceConfig == null) {
            LogUtils.d(TAG, "Do not find guest compliance config.")
            restrictions.duration = null
            restrictions.time = null
            restrictions.purchase = null
            return restrictions
        }

        restrictions.duration = generatorDurationRestriction(result, guestComplianceConfig.durationAllowed)
        restrictions.time = generatorTimeRestriction(guestComplianceConfig.periodAllowed)

        val paymentCap = guestComplianceConfig.paymentCap
        if (paymentCap == null) {
            restrictions.purchase = null
        } else {
            restrictions.purchase = generatorCapRestriction(paymentCap.cap)
            // Tips are copied only when a cap restriction was built; the safe call skips them for
            // a null cap.
            restrictions.purchase?.tips = paymentCap.text
        }
        return restrictions
    }

    /**
     * Same shape as the guest version, but payment caps depend on the player's juvenilesLevel,
     * looked up in the staged payment-cap map.
     */
    internal fun generatorMinorRestrictions(result: IGGRealNameVerificationResult,
                                            complianceConfig: IGGComplianceConfig): IGGComplianceRestrictions {
        val restrictions = IGGComplianceRestrictions()

        val minorsComplianceConfig = complianceConfig.minorsComplianceConfig
        if (minorsComplianceConfig == null) {
            LogUtils.d(TAG, "Do not find minors compliance config.")
            restrictions.duration = null
            restrictions.time = null
            restrictions.purchase = null
            return restrictions
        }

        restrictions.duration = generatorDurationRestriction(result, minorsComplianceConfig.durationAllowed)
        restrictions.time = generatorTimeRestriction(minorsComplianceConfig.periodAllowed)


        val stagedPaymentCap = minorsComplianceConfig.stagedPaymentCap
        if (stagedPaymentCap == null) {
            restrictions.purchase = null
        } else {
            // A level missing from the map is logged as an error and leaves purchase null. A
            // present key with a null value leaves purchase untouched on the new object.
            if (!stagedPaymentCap.stages.containsKey(result.juvenilesLevel)) {
                LogUtils.e(TAG, "Do not find stage in config.${result.juvenilesLevel}")
                restrictions.purchase = null
            } else {
                val stage = stagedPaymentCap.stages[result.juvenilesLevel]
                if (stage != null) {
                    restrictions.purchase = generatorCapRestriction(stage.cap)
                    restrictions.purchase?.tips = stage.text
                }
            }
        }

        return restrictions
    }

    /**
     * Returns null for a null cap. Otherwise single and monthly are carried into a new purchase
     * restriction.
     */
    private fun generatorCapRestriction(cap: IGGComplianceConfig.Cap?): IGGPurchaseRestriction? {
        if (cap == null) {
            return null
        }

        val restriction = IGGPurchaseRestriction()

        // Every value is copied unchanged, including UNLIMITED and DISABLE.
        if (cap.single == IGGComplianceConfig.Cap.UNLIMITED) {
            restriction.single = IGGComplianceConfig.Cap.UNLIMITED
        } else if (cap.single == IGGComplianceConfig.Cap.DISABLE) {
            restriction.single = IGGComplianceConfig.Cap.DISABLE
        } else {
            restriction.single = cap.single
        }

        if (cap.monthly == IGGComplianceConfig.Cap.UNLIMITED) {
            restriction.monthly = IGGComplianceConfig.Cap.UNLIMITED
        } else if (cap.monthly == IGGComplianceConfig.Cap.DISABLE) {
            restriction.monthly = IGGComplianceConfig.Cap.DISABLE
        } else {
            restriction.monthly = cap.monthly
        }

        return restriction
    }

    /**
     * Copies text and rotation, then chooses the legalHolidays limit when the verification result
     * marks a holiday, and the general limit otherwise. The config's UNLIMITED marker is
     * translated to the restriction's own UNLIMITED constant, and other values pass through.
     * Returns null when no duration section exists.
     */
    private fun generatorDurationRestriction(
            result: IGGRealNameVerificationResult, durationAllowed: IGGComplianceConfig.DurationAllowed?
    ): IGGComplianceDurationRestriction? {
        if (durationAllowed == null) {
            return null
        }
        val restriction = IGGComplianceDurationRestriction()
        restriction.tips = durationAllowed.text
        restriction.rotation = durationAllowed.rotation

        if (result.isHoliday) {
            if (IGGComplianceConfig.DurationAllowed.UNLIMITED == durationAllowed.legalHolidays) {
                restriction.duration = IGGComplianceDurationRestriction.UNLIMITED
            } else {
                restriction.duration = durationAllowed.legalHolidays
            }
        } else {
            if (IGGComplianceConfig.DurationAllowed.UNLIMITED == durationAllowed.general) {
                restriction.duration = IGGComplianceDurationRestriction.UNLIMITED
            } else {
                restriction.duration = durationAllowed.general
            }
        }
        return restriction
    }

    /**
     * Copies from, to and text into start, end and tips without checking them. Returns null when
     * the config has no period section.
     */
    private fun generatorTimeRestriction(periodAllowed: IGGComplianceConfig.PeriodAllowed?): IGGComplianceTimeRestriction? {
        if (periodAllowed == null) {
            return null
        }
        val restriction = IGGComplianceTimeRestriction()
        restriction.start = periodAllowed.from
        restriction.end = periodAllowed.to
        restriction.tips = periodAllowed.text
        return restriction
    }

    /**
     * Receives the outcome of check. Each call path through check invokes at most one of these
     * methods.
     */
    interface IGGComplianceClearListener {

        /**
         * 遇到任何无法处理的错误，都会触发该回调；
         */
        fun onError(ex: IGGException)

        /**
         * 如果该渠道的合规配置是关闭的，则触发该回调
         */
        fun onPostponing(status: IGGComplianceStatus)

        /**
         * Called for every non-authorized player. Restrictions are null when guest restriction is
         * disabled.
         */
        fun onGuest(status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions?)

        /**
         * Called for authorized minors. Restrictions are null when minor restriction is disabled.
         */
        fun onMinor(status: IGGComplianceStatus, restrictions: IGGComplianceRestrictions?)

        /**
         * Called for authorized players who are not minors; no restrictions apply.
         */
        fun onAdult(status: IGGComplianceStatus)
    }
}
