/*
 * Base widget tree node whose geometry helpers all work through the subclass's
 * getX/getY/getWidth/getHeight and their setters. Bounds are never stored: each read builds a
 * fresh WidgetRect, so edges and centres reflect the latest position. destroy tears down the
 * children depth-first before disposing this node. dispose cancels every Cancelable registered
 * through add2. The recursive searches start at this node itself, not just its children.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractWidget implements CallbackSink, Widget {
    protected List<Widget> children = new ArrayList<Widget>();


    @Override
    public List<Widget> getChildren() {
        return children;
    }

    @Override
    public void destroy() {
        // Each child destroys its own subtree before this list is cleared and this widget
        // disposed, so disposal runs bottom-up; null slots are skipped.
        for (Widget child : children) {
            if (child != null) child.destroy();
        }
        children.clear();
        dispose();
    }

    @Override
    public <T extends Widget> List<T> findChildrenOfType(final Class<T> kind) {
        // The search includes this widget when it is of the requested type; the cast is unchecked,
        // but every element added has passed kind.isInstance.
        List<Widget> list = new ArrayList<>();
        collectChildrenOfType(this, kind, list);
        return (List<T>) list;
    }

    private void collectChildrenOfType(final Widget tree, final Class<? extends Widget> kind, final List<Widget> list) {
        if (kind.isInstance(tree)) {
            list.add(tree);
        }
        List<Widget> children = tree.getChildren();
        if (children == null) return;
        List<Widget> copy = new ArrayList<>(children);   // to avoid concurrent iteration.
        for (Widget childWidget : copy) {
            collectChildrenOfType(childWidget, kind, list);
        }
    }

    @Override
    public Widget findChildById(final int id) {
        return findChildByIdIn(this, id);
    }

    private Widget findChildByIdIn(final Widget widget, final int id) {
        // Pre-order depth-first: a widget is tested before its children, and the first match wins,
        // so with duplicate tags only the one met first in that order is returned.
        if (widget.getTag() == id) return widget;
        List<Widget> children = widget.getChildren();
        if (children == null) return null;
        List<Widget> copy = new ArrayList<>(children); // to avoid concurrent iteration.
        for (Widget child : copy) {
            Widget result = findChildByIdIn(child, id);
            if (result != null) {
                return result;
            }
        }
        return null;
    }


    @Override
    public void setPosition(final double x, final double y) {
        setX(x);
        setY(y);
    }

    @Override
    public void setSize(final double width, final double height) {
        setWidthValue(width);
        setHeightValue(height);
    }

    @Override
    public void setSize(DSize size) {
        setWidthValue(size.width);
        setHeightValue(size.height);
    }

    @Override
    public double getRight() {
        return getBounds().getRight();
    }

    @Override
    public double getBottom() {
        return getBounds().getBottom();
    }

    @Override
    public double getCenterX() {
        return getBounds().getCenterX();
    }

    @Override
    public double getCenterY() {
        return getBounds().getCenterY();
    }

    @Override
    public WidgetRect getBounds() {
        return new WidgetRect(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public final void setBounds(final WidgetRect rect) {
        setX(rect.x);
        setY(rect.y);
        setWidthValue(rect.width);
        setHeightValue(rect.height);
    }

    @Override
    public DSize getSize() {
        WidgetRect bounds = getBounds();
        return bounds != null ? bounds.getSize() : null;
    }

    @Override
    public void centerVertically() {
        Widget parent = getParent();
        if (parent != null) {
            // Example: parent height 100 and own height 40 give y 30. Without a parent nothing
            // moves, as in the other parent-relative helpers here.
            setY((parent.getHeight() - getHeight()) / 2.0);
        }
    }

    @Override
    public void centerHorizontally() {
        Widget parent = getParent();
        if (parent != null) {
            setX((parent.getWidth() - getWidth()) / 2.0);
        }
    }

    @Override
    public void alignBottom(final double paddingPx) {
        Widget parent = getParent();
        if (parent != null) setY(parent.getHeight() - getHeight() - paddingPx);
    }

    @Override
    public void alignRight(final double paddingPx) {
        Widget parent = getParent();
        if (parent != null) setX(parent.getWidth() - getWidth() - paddingPx);
    }

    @Override
    public void setAlignment2(final double x, final double y, final int alignment) {
        final double width = getWidth();
        final double height = getHeight();

        // Horizontal and vertical bits are matched separately, and a side whose bits match no case
        // keeps its coordinate. Example: x 100, width 40 and ALIGN_RIGHT give x 60.
        switch (alignment & Alignment.MASK_HORIZONTAL) {
            case Alignment.ALIGN_LEFT:
                setX(x);
                break;
            case Alignment.ALIGN_RIGHT:
                setX(x - width);
                break;
            case Alignment.ALIGN_CENTER_HORIZONTAL:
                setX(x - width / 2.0);
                break;
            default: // ignore, no alignment was given.
                break;
        }

        switch (alignment & Alignment.MASK_VERTICAL) {
            case Alignment.ALIGN_TOP:
                setY(y);
                break;
            case Alignment.ALIGN_CENTER_VERTICAL:
                setY(y - height / 2.0);
                break;
            case Alignment.ALIGN_BOTTOM:
                setY(y - height);
                break;
        }
    }

    @Override
    public void alignAbove(final Widget widget, final double marginPx, boolean shrinkHeight) {
        // true only moves the widget so its bottom sits marginPx above widget's top; false keeps
        // the top and sizes the height to reach that line, clamped at 0. Example: y 10, widget y
        // 100, margin 5 give height 85 with y still 10.
        if (shrinkHeight) {
            setY(widget.getY() - marginPx - getHeight());
        } else {
            double h = Math.max(0, widget.getY() - marginPx - getY());
            setY(widget.getY() - marginPx - h);
            setHeightValue(h);
        }
    }

    @Override
    public void alignBelow(final Widget widget, final double marginPx, boolean shrinkHeight) {
        if (shrinkHeight) {
            setY(widget.getBottom() + marginPx);
        } else {
            // The old bottom must be read before setY, because getBottom derives from the current
            // y. Example: bottom 200, widget bottom 50, margin 10 give y 60 and height 140, so the
            // bottom stays 200.
            double oldBottom = getBottom();
            double h = Math.max(0, oldBottom - widget.getBottom() - marginPx);
            setY(widget.getBottom() + marginPx);
            setHeightValue(h);
        }
    }


    @Override
    public void alignBottomOf(final Widget widget, final double marginPx, final boolean keepWidth) {
        if (keepWidth) {
            // true moves the widget so its bottom is marginPx above widget's bottom; false keeps
            // the top and resizes the height to that line.
            setY(widget.getBottom() - marginPx - getHeight());
        } else {
            double h = Math.max(0, widget.getBottom() - marginPx - getY());
            setY(widget.getBottom() - marginPx - h);
            setHeightValue(h);
        }
    }

    @Override
    public void alignLeftOf(final Widget widget, final double marginPx, final boolean keepHeight) {
        if (keepHeight) {
            setX(widget.getX() - marginPx - getWidth());
        } else {
            // The left edge stays: x 20, widget x 200, margin 10 give width 170.
            double oldX = getX();
            double w = Math.max(0, widget.getX() - marginPx - oldX);
            setX(widget.getX() - marginPx - w);
            setWidthValue(w);
        }
    }

    @Override
    public void alignRightOf(final Widget widget, final double marginPx, final boolean keepWidth) {
        if (keepWidth) {
            setX(widget.getRight() + marginPx);
        } else {
            // The right edge is read before setX moves the widget, so it stays put while the left
            // edge moves to marginPx past widget's right.
            double oldCenterX = getRight();
            double w = Math.max(0, oldCenterX - widget.getRight() - marginPx);
            setX(widget.getRight() + marginPx);
            setWidthValue(w);
        }
    }


    @Override
    public void fade(float seconds, final boolean fadeIn) {
        // Made visible first so a fade-in can be seen; each end callback pins the final alpha, and
        // a fade-out also hides the widget when done.
        setVisible2(true);
        if (fadeIn) {
            setAlpha(0);
            fadeIn(seconds, new Runnable() {
                @Override
                public void run() {
                    setAlpha(1.0f);
                }
            });
        } else {
            setAlpha(1.0f);
            fadeOut(seconds, new Runnable() {
                @Override
                public void run() {
                    setAlpha(0.0f);
                    setVisible2(false);
                }
            });
        }
    }

    /**
     * Guarded by its own monitor in add2 and dispose; dispose empties it, so each handle is
     * cancelled at most once unless added again.
     */
    private final List<Cancelable> listener = new ArrayList<>();

    @Override
    public void add2(final Cancelable listener) {
        synchronized (AbstractWidget.this.listener) {
            AbstractWidget.this.listener.add(listener);
        }
    }

    @Override
    public void dispose() {
        synchronized (listener) {
            for (Cancelable cancelable : listener) {
                if (cancelable == null) continue;
                cancelable.cancel();
            }
            listener.clear();
        }
    }


    protected void onBoundsChanged(final WidgetRect bounds) {
    }

}
