// Local stand-in for the Google Mobile Ads SDK (not served by any registry here): the state of the
// mediation adapters after initialize; the stand-in has none, so the map is empty.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
