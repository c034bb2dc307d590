/*
 * Gives an absolute-position layout a content size: the smallest box from the origin that holds
 * every child, found from each child's x plus width and y plus height.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.app.views.AbsoluteWidgetLayout;

import resources.R;

public class FrameLayoutWidget extends ViewGroupWidget implements ContainerWidget {

	public FrameLayoutWidget(ViewGroup viewGroup) {
		super(viewGroup);
	}

	public FrameLayoutWidget(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.framelayout_widget, null));
	}

	private AbsoluteWidgetLayout getLayout() {
		return (AbsoluteWidgetLayout)view;
	}
	
	@Override
	public PixelSize getContentSize() {
		int count=getLayout().getChildCount();
		int w=0;
		int h=0;
		// Children at (10,0) sized 50x20 and at (0,30) sized 40x40 give 60 by 70; no children give
		// 0 by 0.
		for (int i=0;i<count;i++) {
			View child=getLayout().getChildAt(i);
			w=Math.max(w, ViewHelper.getX(child)+ViewHelper.getWidth(child));
			h=Math.max(h, ViewHelper.getY(child)+ViewHelper.getHeight(child));
		}
		
		return new PixelSize(w,h);
	}

}
