/*
 * Ordered title-to-description map; iteration follows the order entries were inserted.
 */
package com.zalvitro.entity;

import java.util.LinkedHashMap;

public class HowItWorks extends LinkedHashMap<String, String> {
}
