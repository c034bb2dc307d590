/*
 * Shows the position in a fixed number of registration pages and turns clicks into page
 * selections. The constructor draws one button id per page from IdGenerator. initView publishes
 * the current page (0) and the id array as facade options, sets up each page button and disables
 * back. Clicks never change the page directly: they post a PageSelectedEvent to the state.
 * showPage then updates the current-page option and the back button on the UI thread.
 */
package unnamed;

import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateRegisterFun;

import java.util.Arrays;

/**
 * Page indicator for the registration pages; page buttons and the back button select a page
 */
public class RegisterPageIndicator extends ViewStateContainer<AppMvcController> implements ValueListener {

	public static final String PROPERTY_CURRENT_PAGE = "current_page";
	public static final String PROPERTY_PAGES = "pages";

	public static final int BUTTON_BACK = IdGenerator.nextId();

	private final Integer[] pageButtonIds;

	public RegisterPageIndicator(StateRegisterFun state, int style, int pageCount) {
		super(state, style);

		// A pageCount of 0 gives an empty array, leaving back as the only button.
		pageButtonIds = new Integer[pageCount];
		for (int i = 0; i < pageCount; ++i) {
			pageButtonIds[i] = IdGenerator.nextId();
		}
	}

	@Override
	public void initView() {
		super.initView();

		// set model
		final ControllerFacade f = getFacade();
		f.putOption(PROPERTY_CURRENT_PAGE, 0);
		f.putOption(PROPERTY_PAGES, pageButtonIds);
		// Labels count from 1 while posted indexes count from 0: the first button carries "clicked
		// page 1" but selects page 0.
		int i = 1;
		for (Integer buttonId : pageButtonIds) {
			f.logMessage(buttonId,  null, "clicked page " + (i++));
		}
		f.logMessage(BUTTON_BACK, localize("loc_back"), null);
		f.getNavigation().setEnabled(BUTTON_BACK, false);

		getButtons().addListener(this);
	}

	@Override
	public void onResume(int style, Object data) {
		super.onResume(style, data);

	}

	@Override
	public void onValueChanged(int id) {
		if (id == BUTTON_BACK) {
			// Goes one page back but never below 0; current page 2 gives 1, and page 0 stays 0.
			// The option is read back as Integer, matching the boxed int stored in initView and
			// showPage.
			int target = Math.max(0, ((Integer) getFacade().getOption(PROPERTY_CURRENT_PAGE)).intValue() - 1);
			getState().post(new PageSelectedEvent(target));
		} else {
			// pageButtonIds is Integer[], so asList yields a list of ids and indexOf compares the
			// boxed id with equals. An id not in the list gives -1 and posts nothing.
			int index = Arrays.asList(pageButtonIds).indexOf(id);
			if (index != -1) {
				getState().post(new PageSelectedEvent(index));
			}
		}
	}

	public void showPage(final int page) {
		// The update runs later on the UI thread, so showPage can be called from any thread but
		// the option is not yet changed when it returns.
		getContext().getUiThread().post(new Runnable() {
			@Override public void run() {
				getFacade().putOption(PROPERTY_CURRENT_PAGE, page);
				// Back is enabled only when there is a previous page, for example page 1 or
				// higher.
				getButtons().setEnabled(BUTTON_BACK, page > 0);
			}
		});
	}

	public static class PageSelectedEvent extends StateMessage {
		public final int page; 

		public PageSelectedEvent(int page) {
			this.page = page;
		}
	}
}
