/*
 * Defines typed constants that each hold a default value and a way to parse a string into that
 * type. ConstantData pairs the value with format, and each typed subclass supplies format through
 * the standard Kotlin string conversions. The objects below set per-measure defaults such as
 * Float.MAX_VALUE, 0 or -1.
 */
package com.drarefen.epos.device

/**
 * Constant class used to define constants
 */
sealed class EPConstant {
    /**
     * format ignores the stored value and only parses its argument, and the number parsers throw
     * NumberFormatException on text they cannot read.
     */
    abstract class ConstantData<T>(val value: T) {
        abstract fun format(value: String): T
    }

    open class ConstantInt(value: Int) : ConstantData<Int>(value) {
        override fun format(value: String) = value.toInt()
    }

    open class ConstantFloat(value: Float) : ConstantData<Float>(value) {
        override fun format(value: String) = value.toFloat()
    }

    open class ConstantLong(value: Long) : ConstantData<Long>(value) {
        override fun format(value: String) = value.toLong()
    }

    open class ConstantBoolean(value: Boolean) : ConstantData<Boolean>(value) {
        /**
         * Unlike the number parsers this never throws: any text other than "true", ignoring case,
         * gives false.
         */
        override fun format(value: String) = value.toBoolean()
    }

    open class ConstantDouble(value: Double) : ConstantData<Double>(value) {
        override fun format(value: String) = value.toDouble()
    }

    open class ConstantString(value: String) : ConstantData<String>(value) {
        override fun format(value: String) = value
    }


    // FORMAT DEFINITION

    object TEMPERATURE : ConstantFloat(Float.MAX_VALUE)

    object INSTANT_CONSUMPTION_WATT : ConstantFloat(Float.MAX_VALUE)

    object CO2_CONCENTRATION : ConstantFloat(Float.MAX_VALUE)

    object DEROGATION : ConstantInt(0)

    object HOLIDAY : ConstantLong(0)

    object COMMON_STRING_OPERATION : ConstantString("")

    object COMMON_INTEGER_OPERATION : ConstantInt(-1)

    object COMMON_FLOAT_OPERATION : ConstantFloat(Float.MAX_VALUE)

    object CLOSURE_POSITION: ConstantInt(0)

    object SLATE_ORIENTATION: ConstantInt(0)

    object MEMORIZED_POSITION_1: ConstantInt(-1)
    object MEMORIZED_POSITION_2: ConstantInt(-1)

    object MEMORIZED_ORIENTATION_1: ConstantInt(-1)

    object INTEGER : ConstantInt(Int.MAX_VALUE)

    object FLOAT : ConstantFloat(Float.MAX_VALUE)

    object DOUBLE : ConstantDouble(Double.MAX_VALUE)

    object BOOLEAN : ConstantBoolean(false)
}
