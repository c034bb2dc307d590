/*
 * Info popup showing a fixed localized help text, with the label's position updated through
 * onUpdate. An Integer passed to onUpdate is taken as a vertical centre, formatted by the
 * context's text formatter and stored as a view property; any other object is ignored once the
 * superclass has handled it.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.GameContext;
import com.ixledor.gta.app.AppEvents;
import com.rennonex.app.core.text.TextFormat;
import com.rennonex.app.mvc.IdGenerator;
import com.rennonex.app.mvc.TextFormatter;
import com.rennonex.app.mvc.UiView;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.input.ButtonListener;

public class StateInfoBubble extends StatePopupBase<AppEvents, GameContext> implements ButtonListener
{
	
	public static final int	LABEL_INFO = IdGenerator.next();

	private static final String LABEL_INFO_TEXT = "loc_vip_status_help";
	public static final String PROPERTY_TEXT_POS = "property_text_pos";
	private TextFormatter textFormatter;

	
	public StateInfoBubble(int _uiClassID, int _byUiClassID, GameContext _context, boolean _setPause, AppEvents _uiEvents)
	{
		super(_uiClassID, _byUiClassID, _context, _setPause, _uiEvents);
		// The formatter is read from the context once, at construction.
		textFormatter = _context.getTextFormatter();
	}

	
	@Override
	protected void onCreateView(UiView _ui)
	{
		super.onCreateView(_ui);
		_ui.setLabel(LABEL_INFO, localize(LABEL_INFO_TEXT));
	}

	
	@Override
	public void onUpdate(int _condition, Object _object)
	{
		super.onUpdate(_condition, _object);
		
		if (_object instanceof Integer)
		{
			// The Integer is unboxed, and a value such as 240 is handed to the formatter with a
			// null second argument.
			int centerY = (int) _object;

			TextFormat format = textFormatter.format(centerY, null);

			// the label position is driven by this view property
			getViewHandler().getView().setProperty(PROPERTY_TEXT_POS, format);
		}
	}
}
