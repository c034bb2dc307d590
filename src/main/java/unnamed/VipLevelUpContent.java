/*
 * Builds the VIP level-up popup: a full-size inner container holding a shine image, a description
 * and the user's new rank badge, plus a continue button. play stores the inner container in a
 * field; its container parameter shadows the field, so this.container marks the inner one. The
 * button is added to the outer container rather than the inner one.
 */
package unnamed;

import com.ixledor.gta.app.states.StateVIPLevelUp;
import com.rennonex.app.widgets.IImageViewWidget;

public class VipLevelUpContent extends AbstractPopupScreen {

	/**
	 * These are the codes that addText's switch recognizes. Any other value leaves the text's
	 * default style in place.
	 */
	private static final int FONT_SIZE_NORMAL = 1;
	private static final int FONT_SIZE_LARGE = 2;
	
	private static final int IMAGE_SHINE = IdGenerator.nextId();
	private static final int IMAGE_BAGDE = IdGenerator.nextId();
	
	private ContainerWidget container;
	
	@Override
	public void play(final ContainerWidget container, final ControllerFacade iface, final StateBase viewData, final AnimationSink out, final WidgetRect canvas) {

		final WidgetFactory f = getFactory();
		final StateVIPLevelUp state = (StateVIPLevelUp) viewData;
		final VipStatus status = state.getLobby().getUser().getVipStatus();
		
		// Without a VIP status, rank stays null and the badge falls back to RankTier.NONE below.
		RankTier rank = null;
		if(status != null) {
			rank = status.getRank();
		}
			
		final double w = container.getWidth();
		final double h = container.getHeight();
		
		final WidgetRect header = new WidgetRect(w * 0.06, h * 0.13, w * 0.88, h * 0.17);
		final WidgetRect buttons = new WidgetRect(w * 0.3, h * 0.83, w * 0.4, h * 0.14);
		// The badge area lies between the header and the buttons and stops 5% of the height short
		// of the buttons.
		final WidgetRect badge = new WidgetRect(w * 0.03, header.getBottom() + h * 0.01, w * 0.94, buttons.y - h * 0.05 - header.getBottom());
		
		// The inner container matches the outer one's size, with the size cut to int. The shine
		// image covers all of it.
		this.container = f.createContainer((int) (w), (int) (h));
		container.addChild(this.container);
		

		final IImageViewWidget shineImage = f.createImage("vip_levelup_shine");
		this.container.addChild(shineImage);
		shineImage.setId(IMAGE_SHINE);
		shineImage.setBounds(new WidgetRect(0, 0, w, h));
		
		createTitleLabel(StateVIPLevelUp.LABEL_TITLE, null);
		addText(f, this.container, StateVIPLevelUp.LABEL_FIRST_PAGE_DESC, header, FONT_SIZE_NORMAL);

		final ButtonApi buttonContinue = f.createButton();
		container.addChild(buttonContinue);
		CellStyles.applyButtonStyle(buttonContinue, 12);
		buttonContinue.setPosition(buttons.x, buttons.y);
		buttonContinue.setWidth(buttons.width);
		buttonContinue.setId(StateVIPLevelUp.BUTTON_CONTINUE);
		
		final IImageViewWidget image2 = f.createImage(VipBadges.getBadgeName(rank == null ? RankTier.NONE : rank));
		this.container.addChild(image2);
		image2.setId(IMAGE_BAGDE);
		// The badge takes 60% of the badge area's width and height and is centered horizontally by
		// the 20% offset on each side.
		image2.setBounds(new WidgetRect(badge.x + badge.width * 0.2, badge.y + badge.height * 0.13, badge.width * 0.6, badge.height * 0.6));
		
		FrameBuilder.addInitFramesDefault(out, new int[] { IMAGE_BAGDE, IMAGE_SHINE, StateVIPLevelUp.BUTTON_CONTINUE }, 0);
	}
	
	/**
	 * Besides the font size code, every text gets centered alignment, white color and the given id
	 * and bounds, and is returned to the caller.
	 */
	private TextWidget addText(final WidgetFactory f, final ContainerWidget parent, final int id, final WidgetRect area, final int fontSize) {
		final TextWidget text = f.createText();
		parent.addChild(text);
		text.setId(id);
		switch (fontSize) {
		case 1:
			CellStyles.applyTextStyle(text, CellStyles.FontSize.NORMAL);
			break;
		case 2:
			CellStyles.applyTextStyle(text, CellStyles.FontSize.LARGE);
			break;
		default:
			break;
		}
		text.setBounds(area);
		text.setHorizontalAlignment(Alignment.ALIGN_CENTER_HORIZONTAL);
		text.setVerticalAlignment(Alignment.ALIGN_CENTER_VERTICAL);
		text.setColor(0xFFFFFFFF);
		return text;
	}
}
