/*
 * Wraps an Android TextView as a text widget. setFont and setFontSize record a font name and a
 * pixel size in fields and apply them to the view. relayout, fitWidth, fitHeight and measure pass
 * those recorded values, with the view's current text, to a text measurer to size the widget. The
 * other setters write straight to the TextView: paint flags, compound drawables, ellipsizing and
 * shadow. Set the font before sizing, since measuring reads only the recorded fields.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import resources.R;

/**
 * {@link TextView} Widget implementation.
 */
public class TextViewWidget extends ViewWidget implements TextWidget {
    /**
     * Holds the font name last accepted by setFont, not the shown text; getFontName returns it and
     * the measuring calls pass it, and it is null until a font is set.
     */
    private String text;
    /**
     * Pixel size from setFont or setFontSize; zero until either of them runs.
     */
    private float textSize;

    TextViewWidget(View view) {
        super(view);
        setHorizontalAlignment(1);
        setVerticalAlignment(16);
        // Drops the extra top and bottom font padding Android adds around the text.
        getTextView().setIncludeFontPadding(false);
        getTextView().setTextColor(Color.WHITE);
    }

    TextViewWidget(Context context) {
        // Inflated with no parent, so the view gets no layout params from one.
        this(LayoutInflater.from(context).inflate(R.layout.textview_widget, null));
    }


    public TextView getTextView() {
        return (TextView) view;
    }

    @Override
    public void setFont(final String name, final double size) {
        // A name the factory cannot resolve changes nothing: neither the fields nor the view are
        // touched.
        final String font = ViewWidgetFactory.resolveFont(name);
        if (font != null) {
            text = name;
            textSize = (float) size;
            FontLoader.applyFont(getTextView().getContext(), getTextView(), font);
            // The size is taken as pixels, not scaled units.
            getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) size);
        }
    }

    @Override
    public void setText(String text) {
        getTextView().setText(text);
    }

    @Override
    public String getText() {
        CharSequence text = getTextView().getText();
        return text != null ? text.toString() : null;
    }

    @Override
    public void setLineHeight(final double height) {
        // The cast drops the fraction, so 20.7 gives a line height of 20.
        getTextView().setLineHeight((int) height);
    }

    @Override
    public String getFontName() {
        return text;
    }

    @Override
    public double getFontSize() {
        return textSize;
    }

    @Override
    public void setFontSize(final double size) {
        // Unlike setFont, this makes no font check and always updates the field.
        textSize = (float) size;
        getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void setTextColor(final int rgba) {
        getTextView().setTextColor(rgba);
    }

    @Override
    public void setHorizontalAlignment(final int layoutJustification) {
        ViewHelper.setHorizontalGravity(getTextView(), toGravity(layoutJustification));
    }

    @Override
    public void setVerticalAlignment(final int layoutFlow) {
        ViewHelper.setVerticalGravity(getTextView(), toGravity(layoutFlow));
    }

    @Override
    public void setTextStyle(int flags) {
        // -1 clears both underline and strike-through. Other values only add flags, bit 1 for
        // underline and bit 8 for strike-through, so 9 adds both and 0 changes nothing.
        if (flags == -1) {
            getTextView().setPaintFlags(getTextView().getPaintFlags() & ~(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG));
        } else {
            if ((flags & 1) != 0) {
                getTextView().setPaintFlags(getTextView().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            }
            if ((flags & 8) != 0) {
                getTextView().setPaintFlags(getTextView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    @Override
    public void setLineSpacing(int layoutLineHeightPx) {
        getTextView().setLineSpacing(layoutLineHeightPx, 1.0f);
    }

    @Override
    public void relayout() {
        // Before setFont runs, this measures with a null font name and a size of 0.
        DSize size = ViewWidgetFactory.measureTextSize(getText(), text, textSize);
        setWidthValue(size.width);
        setHeightValue(size.height);
    }

    @Override
    public void fitHeight() {
        double height = ViewWidgetFactory.measureTextSize(getText(), text, textSize).height;
        setHeightValue(height);
    }

    @Override
    public void fitWidth() {
        double width = ViewWidgetFactory.measureTextSize(getText(), text, textSize).width;
        setWidthValue(width);
    }

    private Drawable loadDrawable(String name, int width, int height) {
        Drawable drawable = getTextView().getResources().getDrawable(getResourceId(name, "drawable"));
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to the
        // requested size.
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    @Override
    public void setLeftDrawable(String name, double fillWidth, double fillHeight) {
        TextView textView = getTextView();
        Drawable drawable = loadDrawable(name, (int) fillWidth, (int) fillHeight);
        // The array holds left, top, right and bottom; the three other slots are passed back
        // unchanged.
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        textView.setCompoundDrawables(drawable, compoundDrawables[1], compoundDrawables[2], compoundDrawables[3]);
    }

    @Override
    public void setRightDrawable(String name, double fillWidth, double fillHeight) {
        TextView textView = getTextView();
        Drawable drawable = loadDrawable(name, (int) fillWidth, (int) fillHeight);
        Drawable[] compoundDrawables = textView.getCompoundDrawables();
        textView.setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], drawable, compoundDrawables[3]);
    }

    @Override
    public void setMaxLines(int layoutMaxChars) {
        ViewHelper.setMaxLinesCompat(getTextView(), layoutMaxChars);
    }

    @Override
    public DSize measure(final WidgetFactory factory) {
        // Measures through the given factory instead of ViewWidgetFactory, with the same recorded
        // font name and size.
        return factory.measureText(getText(), this.text, this.textSize);
    }

    @Override
    public void setLinePosition(final TextWidget.LinePosition position) {
        final TextView textView = getTextView();
        if (textView != null) {
            // A value no case matches keeps null, and setEllipsize(null) turns ellipsizing off.
            TextUtils.TruncateAt truncateAt = null;
            switch (position) {
                case Begin:
                    truncateAt = TextUtils.TruncateAt.START;
                    break;
                case Middle:
                    truncateAt = TextUtils.TruncateAt.MIDDLE;
                    break;
                case End:
                    truncateAt = TextUtils.TruncateAt.END;
                    break;
            }
            textView.setEllipsize(truncateAt);
        }
    }

    @Override
    public void setShadowRadius(int radius) {
        TextView textView = getTextView();
        // Keeps the current shadow offset and colour and replaces only the radius.
        textView.setShadowLayer(radius, textView.getShadowDx(), textView.getShadowDy(), textView.getShadowColor());
    }

    @Override
    public float getLineHeight() {
        final TextView textView = getTextView();
        // With no view, the widget's own height stands in.
        if (textView != null) {
            return textView.getLineHeight();
        } else {
            return (float) getHeight();
        }
    }

}
