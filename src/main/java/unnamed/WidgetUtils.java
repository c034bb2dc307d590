/*
 * Applies single changes to a child found by id under a parent widget. Every helper that takes a
 * parent tolerates a null one, doing nothing or returning null or false. The animation helpers
 * still run the completion callback when the child is missing, and relativeRect walks parent links
 * to express a widget's bounds in an ancestor's coordinates.
 */
package unnamed;

import com.rennonex.app.widgets.IImageViewWidget;

import java.util.List;

public class WidgetUtils {
    public static void setChildFlag(Widget parent, int id, boolean value) {
        if (parent != null) {
            Widget w = parent.findChildById(id);
            if (w != null) {
                // The flag set here is visibility, which isChildFlagSet reads back.
                w.setVisible2(value);
            }
        }
    }

    public static boolean isChildFlagSet(Widget parent, int id) {
        if (parent != null) {
            Widget w = parent.findChildById(id);
            if (w != null) {
                return w.isVisible();
            }
            return false;
        }
        return false;
    }

    public static void setChildAlpha(Widget parent, int id, float alpha) {
        if (parent != null) {
            Widget w = parent.findChildById(id);
            if (w != null) {
                w.setAlpha(alpha);
            }
        }
    }

    public static void setChildText(Widget parent, int id, String text) {
        if (parent != null) {
            Widget w = parent.findChildById(id);
            // Both checks run, so a child that is both a text widget and a button receives setText
            // from each; other types are left alone.
            if (w instanceof TextWidget) {
                ((TextWidget) w).setText(text);
            }
            if (w instanceof ButtonApi) {
                ((ButtonApi) w).setText(text);
            }
        }
    }

    public static <T extends Widget> T getChild(Widget parent, int id) {
        T t = (T) null;
        if (parent != null) {
            // The cast is unchecked, so a wrong type surfaces only where the caller assigns or
            // uses the result.
            return (T) parent.findChildById(id);
        }
        return t;
    }

    public static <T extends Widget> List<T> getChildrenOfType(Widget parent, Class<T> type) {
        if (parent != null) {
            return parent.findChildrenOfType(type);
        }
        return null;
    }

    public static void setPairOpacity(float ratio, Widget w1, Widget w2, boolean animated) {
        if (w1 != null) {
            w1.fade(ratio, animated);
        }
        if (w2 != null) {
            // The second widget gets the opposite animated flag from the first.
            w2.fade(ratio, !animated);
        }
    }

    public static void animateChildScale(Widget parent, int id, float scalex, float scaley, float duration, Runnable onFinished) {
        Widget w = getChild(parent, id);
        if (w != null) {
            w.animateSize(scalex, scaley, (float) w.getHeight(), duration, (float) w.getHeight(), onFinished);
        } else if (onFinished != null) {
            onFinished.run();
        }
    }

    public static void animateChildMove(Widget parent, int id, float from, float to, float duration, Runnable onFinished) {
        Widget w = getChild(parent, id);
        if (w != null) {
            w.animateTranslationX(from, to, duration, onFinished);
        } else if (onFinished != null) {
            onFinished.run();
        }
    }

    public static void animateChildTimed(Widget parent, int id, float endValue, int target, int duration, Widget.Easing easing) {
        Widget w = getChild(parent, id);
        if (w != null) {
            w.animateRotation(endValue, target, duration, easing);
        }
    }

    // Bounds of source relative to the ancestor upTo; upTo's own offset is not added.
    public static WidgetRect relativeRect(Widget source, Widget upTo) {
        // upTo must be an ancestor of source, since the walk follows getParent until it reaches
        // it. A source at (5, 5) inside a parent at (10, 20) whose parent is upTo gives (15, 25).
        if (source != null && upTo != null) {
            WidgetRect result = new WidgetRect(source.getBounds());
            while (true) {
                source = source.getParent();
                if (source == upTo) {
                    return result;
                }
                result.x += source.getX();
                result.y += source.getY();
            }
        }
        return null;
    }

    public static void setImageChild(Widget parent, int id, String image, DSize size, boolean expand) {
        IImageViewWidget img = (IImageViewWidget) getChild(parent, id);
        if (img != null) {
            DSize newSize = null;
            // Expanding reuses the image's current size and ignores the given size; with neither,
            // null is passed.
            if (expand) {
                newSize = img.getSize();
            } else if (size != null) {
                newSize = size;
            }
            img.loadImage(image, newSize);
        }
    }

    public static void setChildSelected(Widget parent, int id, boolean value) {
        // Casts the child to BaseWidget and sets whether its children are enabled.
        BaseWidget w = (BaseWidget) getChild(parent, id);
        if (w != null) {
            w.setChildrenEnabled(value);
        }
    }
}
