package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import com.ixledor.gta.app.views.GameIconControl;

import resources.R;

/**
 * Wraps the GameIconControl inflated from gameicon_widget. Each GameIconApi call passes its index
 * and arguments to the control unchanged.
 */
class GameIconWidget extends ViewWidget implements GameIconApi, AnimatedWidget {

    public GameIconWidget(Context context) {
        // With a null parent, the layout root's own layout params are not applied at inflation
        // time.
        super(LayoutInflater.from(context).inflate(R.layout.gameicon_widget, null));
    }

    GameIconControl getIconControl() {
        // This cast holds only while the root of gameicon_widget is a GameIconControl. If the
        // layout root changes, every call throws ClassCastException.
        return (GameIconControl)view;
    }

    @Override
    public void setVisible3(int index, boolean visible) {
        getIconControl().setVisible(index, visible);
    }

    @Override
    public void setFont2(int index, String name, double size) {
        getIconControl().setFont(index, name, size);
    }

    @Override
    public void setLineSpacing3(int index, int spacing) {
        getIconControl().setLineSpacing(index, spacing);
    }

    @Override
    public void setTextColor5(int index, int color) {
        getIconControl().setTextColor(index, color);
    }

    @Override
    public void setLabelBackgroundColor2(int index, int color) {
        getIconControl().setLabelBackgroundColor(index, color);
    }

    @Override
    public void setFrame2(int index, WidgetRect rect) {
        getIconControl().setFrame(index, rect);
    }

    @Override
    public WidgetRect getFrame(int index) {
        return getIconControl().getFrame(index);
    }

    @Override
    public void setDropShadow2(int index, int x, int y, int color, float blurRadius) {
        getIconControl().setDropShadow(index, x, y, color, blurRadius);
    }

    @Override
    public void setImageLookUpPath2(int index, String path) {
        getIconControl().setImageLookUpPath(index, path);
    }

    @Override
    public void playAnimation(int index, TimelinePlayer player, Runnable completion) {
        getIconControl().startAnimation(index, player);
        completion.run();
    }

    /**
     * The show, hide and reset hooks do nothing for this widget.
     */
    @Override
    public void onShown(String selection) {

    }

    @Override
    public void onHidden(String selection) {

    }

    @Override
    public void onReset(String selection) {

    }

    @Override
    public void removeIcon(int index) {
        getIconControl().stopAnimation(index);
    }

    @Override
    public void setText6(int index, String text) {
        getIconControl().setText(index, text);
    }

    @Override
    public void setAlignment3(int index, int alignment) {
        getIconControl().setAlignment(index, alignment);
    }

    @Override
    public void setArcColors2(int index, int startColor, int endColor) {
        getIconControl().setArcColors(index, startColor, endColor);
    }

    @Override
    public void setArcAngles2(int index, int startAngle, int endAngle) {
        getIconControl().setArcAngles(index, startAngle, endAngle);
    }

    @Override
    public void setArcThickness2(int index, double thickness) {
        getIconControl().setArcThickness(index, thickness);
    }

    @Override
    public void setCheckboxImages2(int index, String inactive, String active) {
        getIconControl().setCheckboxImages(index, inactive, active);
    }

    @Override
    public void setTextRotation2(int index, float degrees) {
        getIconControl().setTextRotation(index, degrees);
    }

    @Override
    public void setOpacity(int index, double opacity) {
        getIconControl().startTween(index, opacity);
    }

    @Override
    public void setImageName2(int index, String image, ValueConsumer<Boolean> runnable) {
        getIconControl().setImageName(index, image, runnable);
    }

    @Override
    public void setLodItemDetails2(int index, String gameId, String name, String path) {
        getIconControl().setLodItemDetails(index, gameId, name, path);
    }

    @Override
    public void onShow() {
        getIconControl().updateLodItems();
    }

    @Override
    public void onHide() {
        getIconControl().resetLodItems();
    }

    /**
     * This is not part of GameIconApi, so callers need the concrete type to set resources.
     */
    public void setResources2(StringLookup resources) {
        getIconControl().setResources(resources);
    }
}
