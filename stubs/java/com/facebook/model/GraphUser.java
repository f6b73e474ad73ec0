// Stand-in for the Facebook SDK 3 (sign-in service not rebuilt; the served AAR takes only support fragments).
package com.facebook.model;

public interface GraphUser extends GraphObject {
    String getId();

    String getName();

    String getFirstName();

    String getLastName();

    String getBirthday();
}
