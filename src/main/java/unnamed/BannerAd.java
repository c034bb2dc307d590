/*
 * Drives one banner placement through fetch and display, keeping the inherited loading and visible
 * flags in step and notifying observers after each change. show calls destroyBanner on any banner
 * still held, marks loading and listens on adManager.a(placementId). A successful fetch then
 * registers onDisplayResult on displayEventStream.c of adManager.b(placementId), and a successful
 * display stores the BannerWrapper. A failed fetch or a failed display clears loading.
 */
package unnamed;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchResult;

public class BannerAd extends BaseAd
{
	public BannerWrapper banner; // this is required so we can destroy the old Fairbid banner when showing a new one

	public BannerAd(PlacementTester.PlacementMetadata placement, PlacementTester tester)
	{
		super(placement, tester);
	}

	private void onFetchResult(FetchResult result, Throwable t)
	{
		if (result != null)
		{
			if (result.isSuccess())
			{
				adManager.b(placementId)
						.displayEventStream.c.addListener((result1, t1) -> this.onDisplayResult(result1, t1), callbackExecutor);
			} else
			{
				this.loading = false;
				notifyObservers();
				// A failed fetch that carries no failure object clears loading but reports nothing
				// through onFailure.
				if( result.getFetchFailure() != null)
					onFailure(result.getFetchFailure());
			}
		} else if (t != null)
		{
			loading = false;
			notifyObservers();
			onFailure(RequestFailure.UNKNOWN);
		}
	}

	public void show()
	{
		if (banner != null)
			banner.destroyBanner(true);
		banner = null;
		loading = true;
		notifyObservers();

		adManager.a(placementId).addListener(
				(result, t) -> this.onFetchResult(result, t),
				callbackExecutor);
	}

	public void hide()
	{
		if (banner != null)
			banner.destroyBanner(true);
		banner = null;
		visible = false;
		loading = false;
		notifyObservers();
	}

	// for Fairbid

	private void onDisplayResult(DisplayResult result, Throwable t)
	{
		if (result != null && result.isSuccess())
			banner = result.getBannerWrapper();
		else if (result != null)
		{
			onFailure(result.getFetchFailure());
		}
		else
			onFailure(RequestFailure.UNKNOWN);

		loading = false;
		notifyObservers();
	}
}
