/*
 * Turns a JSON compliance document into a tree of plain mutable objects: a top-level switch,
 * real-name settings, and separate guest and minors rule sets built from period, duration and
 * payment limits. The outer companion's parseFromJson(String) builds the root JSONObject and
 * passes it to each section's own parseFromJson. Each section parser passes its sub-object down to
 * the limit classes and finally to Cap. A section parser returns null when its key is absent or
 * JSON null, so callers must treat every nested section as optional. A JSONException raised at any
 * depth unwinds to the root parser, which logs it and returns null for the whole config.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.util.LogUtils
import com.syvitia.util.isNullOrEmpty
import org.json.JSONException
import org.json.JSONObject

/**
 * Compliance configurations
 */
class IGGComplianceConfig {
    // Whether the compliance module is turned on
    var on = false
    // Real-name authentication related configuration
    var realNameConfig: RealNameConfig? = null
    /**
     * Guest and minors settings are filled independently from the "guest" and "minors" objects,
     * and each stays null when its key is missing.
     */
    var guestComplianceConfig: GuestComplianceConfig? = null
    var minorsComplianceConfig: MinorsComplianceConfig? = null

    override fun toString(): String {
        return "IGGComplianceConfig(on=$on, realNameConfig=$realNameConfig, guestComplianceConfig=$guestComplianceConfig, " +
                "minorsComplianceConfig=$minorsComplianceConfig)"
    }

    // Real-name authentication related configurations
    class RealNameConfig {
        // Whether real-name authentication is turned on
        var on = false
        // Authentication mode
        var mode = MODE_FORCE

        companion object {
            // Forced authentication mode
            const val MODE_FORCE = "force"
            // Graceful authentication mode
            const val MODE_GRACEFULLY = "gracefully"

            /**
             * Reads the "realname" object. A missing or null key yields null rather than a default
             * config, so an absent section can be told apart from one whose "on" is 0.
             */
            fun parseFromJson(jsonObject: JSONObject): RealNameConfig? {
                if (!jsonObject.isNull("realname")) {
                    val realNameObject = jsonObject.getJSONObject("realname")
                    return RealNameConfig().apply {
                        // Numeric switch: any nonzero integer, such as 1 or 2, turns it on and 0
                        // turns it off. When isNullOrEmpty holds, the default false is kept.
                        if (!realNameObject.isNullOrEmpty("on")) {
                            on = realNameObject.getInt("on") != 0
                        }
                        if (!realNameObject.isNullOrEmpty("mode")) {
                            // The comparison is exact and case-sensitive, so only "gracefully"
                            // selects graceful mode; "Gracefully", "soft" or any other string
                            // falls back to MODE_FORCE.
                            mode = if (MODE_GRACEFULLY.equals(realNameObject.getString("mode"))) MODE_GRACEFULLY else MODE_FORCE
                        }
                    }
                }
                return null
            }
        }
    }

    // Minors compliance configuration
    class MinorsComplianceConfig {
        // Whether the anti-addiction switch is turned on
        var on = false
        // Time period limit
        var periodAllowed: PeriodAllowed? = null
        // Duration limit
        var durationAllowed: DurationAllowed? = null
        // Payment limit
        var stagedPaymentCap: StagedPaymentCap? = null

        override fun toString(): String {
            return "MinorsComplianceConfig(on=$on, timeAllowed=$periodAllowed, durationAllowed=$durationAllowed, " +
                    "stagedLimit=$stagedPaymentCap)"
        }

        companion object {
            /**
             * Reads the "minors" object, then lets each limit parser look up its own key inside
             * it. A limit that is absent, null or, for the period, malformed stays null.
             */
            fun parseFromJson(jsonObject: JSONObject): MinorsComplianceConfig? {
                if (!jsonObject.isNull("minors")) {
                    val minors = jsonObject.getJSONObject("minors")
                    return MinorsComplianceConfig().apply {
                        if (!minors.isNullOrEmpty("on")) {
                            on = minors.getInt("on") != 0
                        }
                        periodAllowed = PeriodAllowed.parseFromJson(minors)
                        durationAllowed = DurationAllowed.parseFromJson(minors)
                        stagedPaymentCap = StagedPaymentCap.parseFromJson(minors)
                    }
                }
                return null
            }
        }

    }

    // Guest compliance configuration
    class GuestComplianceConfig {
        // Whether the anti-addiction switch is turned on
        var on = false
        // Time period limit
        var periodAllowed: PeriodAllowed? = null
        // Duration limit
        var durationAllowed: DurationAllowed? = null
        // Payment limit
        var paymentCap: PaymentCap? = null

        override fun toString(): String {
            return "GuestComplianceConfig(on=$on, periodAllowed=$periodAllowed, durationAllowed=$durationAllowed, " +
                    "paymentCap=$paymentCap)"
        }

        companion object {
            /**
             * Has the same shape as the minors parser, but reads "guest" and uses a single
             * PaymentCap instead of staged caps.
             */
            fun parseFromJson(jsonObject: JSONObject): GuestComplianceConfig? {
                if (!jsonObject.isNull("guest")) {
                    val guest = jsonObject.getJSONObject("guest")
                    return GuestComplianceConfig().apply {
                        if (!guest.isNullOrEmpty("on")) {
                            on = guest.getInt("on") != 0
                        }
                        periodAllowed = PeriodAllowed.parseFromJson(guest)
                        durationAllowed = DurationAllowed.parseFromJson(guest)
                        paymentCap = PaymentCap.parseFromJson(guest)
                    }
                }
                return null
            }
        }
    }

    // Time period limit
    class PeriodAllowed {
        var text = ""
        var from = "" // eg: 06:00
        var to = ""   // eg: 24:00
        // Check the validity of the time period
        fun isValid(): Boolean {
            // Both ends must pass the format check; no ordering between from and to is enforced
            // here.
            return isValid(from) && isValid(to)
        }
        /**
         * Splits on the colon and needs exactly two integer parts, with the hour in 0..24. For
         * example, "06:00" gives 6 and 0 and passes, while "6" has one part and fails. "ab:00"
         * throws NumberFormatException and fails, and "25:00" fails the hour range.
         */
        private fun isValid(timeformat: String): Boolean {
            val times = timeformat.split(":")
            if (times.size != 2) {
                return false
            }
            try {
                val hh = times[0].toInt()
                if (hh in 0..24) {
                    val mm = times[1].toInt()
                    if (mm in 0..60) {
                        return true
                    }
                }
            } catch (e: NumberFormatException) {
                return false
            }
            return false
        }

        override fun toString(): String {
            // The printed label is TimeAllowed, not the class name, which matters when searching
            // logs.
            return "TimeAllowed(text='$text', from='$from', to='$to')"
        }

        companion object {
            fun parseFromJson(jsonObject: JSONObject): PeriodAllowed? {
                if (!jsonObject.isNull("periodAllowed")) {
                    val timeAllowed = jsonObject.getJSONObject("periodAllowed")
                    val allowed = PeriodAllowed().apply {
                        if (!timeAllowed.isNull("text")) {
                            text = timeAllowed.getString("text")
                        }
                        // Missing bounds default to the whole day, "0:00" to "24:00", and both
                        // pass isValid.
                        if (!timeAllowed.isNullOrEmpty("from")) {
                            from = timeAllowed.getString("from")
                        } else {
                            from = "0:00"
                        }
                        if (!timeAllowed.isNullOrEmpty("to")) {
                            to = timeAllowed.getString("to")
                        } else {
                            to = "24:00"
                        }
                    }
                    // A period with a malformed bound is dropped entirely: the method returns null
                    // rather than a partly filled object.
                    if (allowed.isValid()) {
                        return allowed
                    }
                }
                return null
            }
        }
    }

    // Duration limit
    class DurationAllowed {
        var text = ""
        var general = 0.0
        var legalHolidays = 0.0
        /**
         * This default is kept when the JSON gives no "rotation" value.
         */
        var rotation = 1

        override fun toString(): String {
            return "DurationAllowed(text='$text', general=$general, legalHolidays=$legalHolidays, rotation=$rotation)"
        }

        companion object {
            // 0 means no limit
            const val UNLIMITED = 0.0

            /**
             * Reads "durationAllowed", where general and legal_holidays fall back to UNLIMITED
             * (0.0) when isNullOrEmpty holds. Its JSON key is legal_holidays with an underscore,
             * unlike the camelCase keys used elsewhere.
             */
            fun parseFromJson(jsonObject: JSONObject): DurationAllowed? {
                if (!jsonObject.isNull("durationAllowed")) {
                    val durationAllowed = jsonObject.getJSONObject("durationAllowed")
                    return DurationAllowed().apply {
                        if (!durationAllowed.isNull("text")) {
                            text = durationAllowed.getString("text")
                        }
                        if (!durationAllowed.isNullOrEmpty("general")) {
                            general = durationAllowed.getDouble("general")
                        } else {
                            general = UNLIMITED
                        }
                        if (!durationAllowed.isNullOrEmpty("legal_holidays")) {
                            legalHolidays = durationAllowed.getDouble("legal_holidays")
                        } else {
                            legalHolidays = UNLIMITED
                        }
                        if (!durationAllowed.isNullOrEmpty("rotation")) {
                            rotation = durationAllowed.getInt("rotation")
                        }
                    }
                }
                return null
            }
        }
    }

    // Staged payment limit
    class StagedPaymentCap {
        /**
         * Map keys are the numeric suffixes of the stageN JSON keys, starting at 1.
         */
        var stages: MutableMap<Int, Stage> = mutableMapOf() // 以key为索引的不同的阶段的钱限制

        override fun toString(): String {
            return "StagedLimit(stages=$stages)"
        }

        companion object {
            fun parseFromJson(jsonObject: JSONObject): StagedPaymentCap? {
                if (!jsonObject.isNull("stagedPaymentCap")) {
                    val stagedLimit = jsonObject.getJSONObject("stagedPaymentCap")
                    return StagedPaymentCap().apply {
                        // The loop bound is the number of keys in the object, so stages are looked
                        // up only as stage1..stageN. For example, an object with two keys, stage1
                        // and stage2, fills stages[1] and stages[2]; stage numbers above the key
                        // count are not read.
                        val len = stagedLimit.length()
                        for (i in 1..len) {
                            if (!stagedLimit.isNull("stage$i")) {
                                val stageObject = stagedLimit.getJSONObject("stage$i")
                                // A stageN entry that is present but not an object makes
                                // getJSONObject throw, which aborts the whole parse at the root.
                                stages[i] = Stage.parseFromJson(stageObject)
                            }
                        }
                    }
                }
                return null
            }
        }
    }

    // Payment limit
    class PaymentCap {
        var text = "" // Description of this limit
        var cap: Cap? = null     // limit

        override fun toString(): String {
            // The printed label for the cap is "purchase", so log output differs from the field
            // name.
            return "PaymentCap(text='$text', purchase=$cap)"
        }

        companion object {
            /**
             * Reads "paymentCap" with an optional "text" and a nested "cap"; cap stays null when
             * that inner key is missing.
             */
            fun parseFromJson(jsonObject: JSONObject): PaymentCap? {
                if (!jsonObject.isNull("paymentCap")) {
                    val paymentCap = jsonObject.getJSONObject("paymentCap")
                    return PaymentCap().apply {
                        if (!paymentCap.isNull("text")) {
                            text = paymentCap.getString("text")
                        }
                        cap = Cap.parseFromJson(paymentCap)
                    }
                } else {
                    return null
                }
            }

        }
    }

    class Stage {
        var text = "" // Description of this stage limit
        var cap: Cap? = null     // limit

        override fun toString(): String {
            return "Stage(text='$text', cap=$cap)"
        }

        companion object {
            /**
             * Unlike the other parsers this never returns null, because its caller has already
             * checked that the stage object exists; only cap may be null.
             */
            fun parseFromJson(stageObject: JSONObject): Stage = Stage().apply {
                if (!stageObject.isNull("text")) {
                    text = stageObject.getString("text")
                }
                cap = Cap.parseFromJson(stageObject)
            }
        }
    }

    /**
     * Holds single-payment and cumulative daily, weekly and monthly amounts, all read as doubles
     * from a "cap" object.
     */
    class Cap {
        // Maximum amount for a single payment
        var single = 0.0
        var daily = 0.0   // Maximum cumulative daily payment
        var weekly = 0.0  // Maximum cumulative weekly payment
        var monthly = 0.0 // Maximum cumulative monthly payment

        override fun toString(): String {
            return "Purchase(single=$single, daily=$daily, weekly=$weekly, monthly=$monthly)"
        }

        companion object {
            /**
             * An amount whose key is omitted keeps 0.0, the same value as UNLIMITED; DISABLE is
             * not assigned anywhere in this parser.
             */
            const val DISABLE = -1.0
            const val UNLIMITED = 0.0

            /**
             * Reads "cap" with getDouble, so an integer such as 100 becomes 100.0.
             */
            fun parseFromJson(jsonObject: JSONObject): Cap? {
                if (!jsonObject.isNull("cap")) {
                    val purchase = jsonObject.getJSONObject("cap")
                    return Cap().apply {
                        if (!purchase.isNullOrEmpty("single")) {
                            single = purchase.getDouble("single")
                        }
                        if (!purchase.isNullOrEmpty("daily")) {
                            daily = purchase.getDouble("daily")
                        }
                        if (!purchase.isNullOrEmpty("weekly")) {
                            weekly = purchase.getDouble("weekly")
                        }
                        if (!purchase.isNullOrEmpty("monthly")) {
                            monthly = purchase.getDouble("monthly")
                        }
                    }
                }
                return null
            }
        }
    }

    companion object {
        const val TAG = "IGGComplianceConfig"

        /**
         * Malformed text, or a wrong type at any nested key, throws JSONException. It is logged
         * under TAG with an empty message and turns into a null result.
         */
        fun parseFromJson(json: String): IGGComplianceConfig? {
            try {
                val jsonObject = JSONObject(json)
                return IGGComplianceConfig().apply {
                    // The root switch uses the same nonzero rule as the section switches.
                    if (!jsonObject.isNullOrEmpty("on")) {
                        on = jsonObject.getInt("on") != 0
                    }
                    // Each section parser reads its own key from the same root object, so their
                    // order does not change the result.
                    realNameConfig = RealNameConfig.parseFromJson(jsonObject)
                    minorsComplianceConfig = MinorsComplianceConfig.parseFromJson(jsonObject)
                    guestComplianceConfig = GuestComplianceConfig.parseFromJson(jsonObject)
                }
            } catch (e: JSONException) {
                LogUtils.e(TAG, "", e)
            }
            return null
        }
    }

}
