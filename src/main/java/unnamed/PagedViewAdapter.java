/*
 * Splits a DataSource into fixed-size pages for a ViewPager, and subclasses build each page in
 * instantiateItem using pageStart. getCount rounds up, so 20 items at 8 per page give 3 pages. The
 * page last reported through onPageSelected is kept, so a row click can be passed to the owning
 * ViewBase with its index in the whole source.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.rennonex.app.mvc.views.ViewBase;

/**
 * A base adapter for pageable ListItems and GridItems views
 */
public abstract class PagedViewAdapter extends androidx.viewpager.widget.PagerAdapter implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener {
	private final int pageSize;
	private final DataSource items;
	private final ViewProvider itemProvider;
	private final ViewBase owner;
	private final int tag;
	private int currentPage;

	public PagedViewAdapter(int tag, ViewProvider provider, DataSource items, ViewBase view, int pageSize) {
		this.pageSize = pageSize;
		this.tag = tag;
		this.itemProvider = provider;
		this.items = items;
		this.owner = view;
	}

	protected int pageStart(int index) {
		return index * pageSize;
	}

	@Override
	public int getCount() {
		return (int) Math.ceil((float) this.items.size() / this.pageSize);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Page objects must be ViewGroups, as the subclass returns from instantiateItem.
		container.removeView((ViewGroup) object);
	}

	protected void setupListener(View view) {
		if (view instanceof ListView) {
			((ListView) view).setOnItemClickListener(this);
		} else if (view instanceof GridView) {
			((GridView) view).setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		parent.setTag(this.tag);
		// On page 2 with a page size of 8, a click on row 3 reports index 19. The parent view is
		// tagged first so the owner can tell lists apart.
		this.owner.onItemClick(parent, view, this.pageStart(this.currentPage) + position, id);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// currentPage stays 0 until this adapter receives a page selection.
		this.currentPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
