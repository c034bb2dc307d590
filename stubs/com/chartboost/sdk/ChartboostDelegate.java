// Stand-in for the Chartboost ad network SDK (not served): the delegate the app extends without overriding anything.
package com.chartboost.sdk;

public abstract class ChartboostDelegate {
}
