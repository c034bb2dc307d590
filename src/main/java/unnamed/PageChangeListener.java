/*
 * Marker interface that adds nothing to ViewPager's page change listener contract.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {

}
