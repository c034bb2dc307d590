package unnamed;

import com.rennonex.app.mvc.views.ViewBase;

public class ModalViewStateView extends ViewGroupStateView {

	public ModalViewStateView(ActivityProvider activity, StateBase state, boolean visible) {
		// Both layout ids are -1, so the root comes from createLayout() and no template is used.
		super(activity, state, -1, -1, visible);
	}

	@Override
	public ControllerFacade putItem(int stateId, ControllerFacade item) {
		ControllerFacade view = super.putItem(stateId, item);

		if (view instanceof ViewBase) {
			// each view gets its own adapter factory bound to this state view's activity
			((ViewBase)view).setAdapterFactory(new ActivityAdapterFactory(getActivity()));
		}

		return view;
	}

}
