// Stand-in for the Facebook SDK 3 (sign-in service not rebuilt; the served AAR takes only support fragments).
package com.facebook.model;

public interface GraphObject {
    Object getProperty(String propertyName);
}
