package com.prilatec.tempsense.utils;

/**
 * Celsius/Fahrenheit conversion and the integer and hundredths parts of a temperature.
 */
public class TempUtils {

    public static double convertC2F(double c) {
        return c * 1.8 + 32;
    }

    public static double convertF2C(double f) {
        return (f - 32) / 1.8;
    }

    /**
     * Rounded to hundredths.
     */
    public static float convertC2F(float c) {
        return Math.round((c * 1.8f + 32) * 100) / 100f;
    }

    /**
     * Rounded to hundredths, like convertC2F(float).
     */
    public static float convertF2C(float f) {
        return Math.round((f - 32) / 1.8f * 100) / 100f;
    }

    /**
     * 整数部分，如 37.5 得 37
     */
    public static int getInt(float value) {
        return Math.round(value * 100) / 100;
    }

    /**
     * 小数部分（百分位），如 37.5 得 50
     */
    public static int getDec(float value) {
        return Math.round(value * 100) % 100;
    }

    /**
     * 整数与百分位合成，如 (37, 50) 得 37.5
     */
    public static float intAndDec(int value, int dec) {
        return (value * 100 + dec) / 100f;
    }
}
