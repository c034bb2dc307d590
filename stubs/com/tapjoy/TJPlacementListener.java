// Stand-in for the Tapjoy ad network SDK (not served): placement listener (the app implements none of its callbacks).
package com.tapjoy;

public interface TJPlacementListener {
}
