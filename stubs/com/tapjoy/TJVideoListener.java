// Stand-in for the Tapjoy ad network SDK (not served): video listener (the app implements none of its callbacks).
package com.tapjoy;

public interface TJVideoListener {
}
