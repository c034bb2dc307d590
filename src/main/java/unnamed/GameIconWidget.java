/*
 * Adapts GameIconApi onto an inflated GameIconControl view: each layer call forwards its index and
 * values to the matching control method. onShow and onHide update and reset the control's LOD
 * items, and the three selection hooks do nothing.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;

import com.ixledor.gta.app.views.GameIconControl;

import resources.R;

class GameIconWidget extends ViewWidget implements GameIconApi, AnimatedWidget {

    public GameIconWidget(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.gameicon_widget, null));
    }

    /**
     * Casts the inflated root, so the layout must inflate a GameIconControl; any other view makes
     * every layer call throw ClassCastException.
     */
    GameIconControl getIconControl() {
        return (GameIconControl)view;
    }

    @Override
    public void setLayerVisible(int index, boolean visible) {
        getIconControl().setVisible(index, visible);
    }

    @Override
    public void setLayerFont(int index, String name, double size) {
        getIconControl().setFont(index, name, size);
    }

    @Override
    public void setLayerMode(int index, int spacing) {
        // The int named spacing becomes the layer's line spacing.
        getIconControl().setLineSpacing(index, spacing);
    }

    @Override
    public void setLayerColor(int index, int color) {
        getIconControl().setTextColor(index, color);
    }

    @Override
    public void setLayerBackground(int index, int color) {
        getIconControl().setLabelBackgroundColor(index, color);
    }

    @Override
    public void setLayerBounds(int index, WidgetRect rect) {
        getIconControl().setFrame(index, rect);
    }

    @Override
    public WidgetRect getLayerBounds(int index) {
        return getIconControl().getFrame(index);
    }

    @Override
    public void setLayerShadow(int index, int x, int y, int color, float blurRadius) {
        getIconControl().setDropShadow(index, x, y, color, blurRadius);
    }

    @Override
    public void setLayerFolder(int index, String path) {
        getIconControl().setImageLookUpPath(index, path);
    }

    @Override
    public void setLayerAnimation(int index, TimelinePlayer player, Runnable completion) {
        getIconControl().startAnimation(index, player);
        // The completion runs straight after startAnimation returns, on the calling thread, and
        // must not be null.
        completion.run();
    }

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
        // Removing only stops the layer's animation through stopAnimation.
        getIconControl().stopAnimation(index);
    }

    @Override
    public void setLayerText(int index, String text) {
        getIconControl().setText(index, text);
    }

    @Override
    public void setLayerAlign(int index, int alignment) {
        getIconControl().setAlignment(index, alignment);
    }

    @Override
    public void setProgressColors(int index, int startColor, int endColor) {
        getIconControl().setArcColors(index, startColor, endColor);
    }

    @Override
    public void setProgressAngles(int index, int startAngle, int endAngle) {
        getIconControl().setArcAngles(index, startAngle, endAngle);
    }

    @Override
    public void setProgress(int index, double thickness) {
        getIconControl().setArcThickness(index, thickness);
    }

    @Override
    public void setToggleImages(int index, String inactive, String active) {
        getIconControl().setCheckboxImages(index, inactive, active);
    }

    @Override
    public void setLayerSize(int index, float degrees) {
        // The float becomes the layer's text rotation in degrees.
        getIconControl().setTextRotation(index, degrees);
    }

    @Override
    public void setLayerAlpha(int index, double opacity) {
        // The opacity goes to the control's startTween for that layer.
        getIconControl().startTween(index, opacity);
    }

    @Override
    public void setLayerImage(int index, String image, ValueConsumer<Boolean> runnable) {
        // The ValueConsumer is adapted to SuccessCallback by a method reference; null stays null,
        // since a method reference on a null receiver throws at once.
        getIconControl().setImageName(index, image, runnable == null ? null : (SuccessCallback<Boolean>) runnable::accept);
    }

    @Override
    public void setLayerImages(int index, String gameId, String name, String path) {
        // The game id, name and path go to setLodItemDetails for that layer.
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
     * Not part of GameIconApi, so only holders of the concrete type can give the control its
     * string lookup.
     */
    public void setResources2(StringLookup resources) {
        getIconControl().setResources(resources);
    }
}
