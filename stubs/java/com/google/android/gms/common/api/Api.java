// Stand-in for Google Play services (not served; needs the Play services app on a device): names an API to add.
package com.google.android.gms.common.api;

public final class Api {
}
