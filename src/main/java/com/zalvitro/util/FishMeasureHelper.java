/*
 * Converts grams to and from kilograms and centimetres to and from metres by dividing or
 * multiplying by 1000 and 100. For example, 2500 g gives 2.5 kg and 2.5 m gives 250 cm.
 */
package com.zalvitro.util;

public class FishMeasureHelper {

    private static final double ONE_KG = 1000;
    private static final double ONE_METER = 100;

    private FishMeasureHelper() {}

    public static double getWeightInKg(double weight) {
        return weight / ONE_KG;
    }
    public static double convertKgToGrams(double weightInKg) {
        return weightInKg * ONE_KG;
    }

    public static double getLengthInMeters(double cm) {
        return cm / ONE_METER;
    }

    public static double convertMToCm(double mt) {
        return mt * ONE_METER;
    }

}
