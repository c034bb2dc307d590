// Stand-in for the Vungle ad network SDK (not served): init callback (the app overrides none of it).
package com.vungle.warren;

public interface InitCallback {
}
