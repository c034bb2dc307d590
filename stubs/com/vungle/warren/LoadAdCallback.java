// Stand-in for the Vungle ad network SDK (not served): load callback (the app implements none of it).
package com.vungle.warren;

public interface LoadAdCallback {
}
