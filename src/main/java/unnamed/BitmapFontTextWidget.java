/*
 * Shows text drawn from a glyph font by an animation view. The setters only configure a BitmapText
 * renderer created in the constructor. startAnimation hands that renderer to the view to play, and
 * update then drives its drawing, so later setter calls change what the running renderer shows.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import com.rennonex.app.animation.AnimationView;

import resources.R;

public class BitmapFontTextWidget extends AnimationViewWidget implements EditableLabelWidget {

	private BitmapText textRenderer;
	
	public BitmapFontTextWidget(Context context, GlyphMap font) {
		super(LayoutInflater.from(context).inflate(
				R.layout.bitmapfonttextview_widget, null));
		// BitmapText places the glyphs by the canvas's size: a layer gives the view a canvas of its own size, as a display list does.
		view.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);

		// The renderer exists from construction onward, so the setters can be called immediately.
		initRenderer(font);
	}

	private void initRenderer(GlyphMap font) {
		textRenderer=new BitmapText(font);
	}

	@Override
	public void setTextSize(float scale) {
		textRenderer.setCharHeight(scale);
	}

	@Override
	public void setText(String slotPayout) {
		textRenderer.setText(slotPayout);
	}

	@Override
	public void setHorizontalAlignment(int alignment) {
		textRenderer.setHorizontalAlignment(alignment);
	}
	
	@Override
	public void setVerticalAlignment(int alignment) {
		textRenderer.setVerticalAlignment(alignment);
	}

	@Override
	public void startAnimation() {
		((AnimationView)view).play(textRenderer);
	}

	@Override
	public void update() {
		((AnimationView)view).update();
	}
}
