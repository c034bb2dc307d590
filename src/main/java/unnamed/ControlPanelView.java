/*
 * Builds a horizontally scrolling strip of controls inside the view group it is attached to, with
 * one Android widget for each kind of record an AdRegistry holds for each id. When a view is
 * attached, addScrollContainer looks for an existing descendant carrying the tag and builds a new
 * HorizontalScrollView only when none is found, so repeated attaches don't stack strips.
 * buildControls walks the registry in insertion order, calls a create method for each matching
 * record kind, binds each widget to its record and appends it to a horizontal LinearLayout inside
 * the scroll view.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennonex.app.mvc.views.ViewBase;

/**
 * A view that adds a horizontal scroll view with a control for each registered component to the view it is bound to.
 */
public class ControlPanelView extends ViewBase
{
    /**
     * Set only when this instance creates the scroll container; it stays null when a matching
     * tagged view already existed.
     */
    private View scrollView;
    /**
     * Held as an Object, a boxed Integer from the constructor; findViewWithTag compares tags with
     * equals, so any view tagged with an Integer of the same value counts as an existing strip.
     */
    private Object tag;

    /**
     * Creates a new control panel view whose scroll container is identified by the given tag.
     * 
     * @param controller
     * @param state
     * @param tag
     */
    public ControlPanelView(ActivityProvider controller, StateBase state, int tag)
    {
        super(controller, state);
        this.tag = tag;
    }

    @Override
    public void onViewAttached(View view)
    {
        // Views that cannot hold children are ignored, so no controls are added to them.
        if (view instanceof ViewGroup)
        {
            ViewGroup parent = (ViewGroup)view;

            addScrollContainer(parent);
        }
    }

    /**
     * Adds the scroll container and all its children to the given parent, if not yet present.
     * 
     * @param parent
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    private final void addScrollContainer(ViewGroup parent)
    {
        Activity ctx = activityProvider.getActivity();
        // The search covers the parent and all its descendants; a hit means a strip is already
        // present and nothing is built.
        View scrollView = parent.findViewWithTag(tag);
        if (scrollView == null)
        {
            scrollView = new HorizontalScrollView(ctx);
            scrollView.setTag(tag);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout layout = new LinearLayout(ctx);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes raw pixels, so these 5-pixel top and bottom margins do not scale
            // with screen density.
            params.setMargins(0, 5, 0, 5);
            layout.setLayoutParams(params);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            layout.setBackgroundColor(0xff000055);

            // The controls are built before the layout goes into the scroll view and before the
            // scroll view joins the parent.
            buildControls(ctx, layout);

            ((HorizontalScrollView)scrollView).addView(layout);
            this.scrollView = scrollView;
            // Added last, so the parent receives a fully built strip in a single addView call.
            parent.addView(scrollView);

        }
    }

    protected final void buildControls(Activity ctx, ViewGroup parent)
    {
        View subview;

        AdRegistry source = getRegistry();

        // One record id may match several of the checks below and so yield several widgets, each
        // given that same id through setId; for example, a record with both a label and a video
        // entry becomes a TextView followed by a CheckBox.
        for (Integer record : source.getInsertionOrder())
        {
            if (source.hasBannerRecord(record))
            {
                subview = createButton(ctx, source, record);
                bindView(record, record, subview);
                parent.addView(subview);
            }

            // Label records and string records both become a TextView whose text comes from
            // findLabelOrString.
            if (source.hasLabelRecord(record))
            {
                subview = createTextView(ctx, source, record);
                bindView(record, record, subview);
                parent.addView(subview);
            }

            if (source.hasStringRecord(record))
            {
                subview = createTextView(ctx, source, record);
                bindView(record, record, subview);
                parent.addView(subview);
            }

            // Video records are shown as check boxes captioned with the record's hint.
            if (source.hasVideoRecord(record))
            {
                subview = createCheckBox(ctx, source, record);
                bindView(record, record, subview);
                parent.addView(subview);
            }

            if (source.hasTextRecord(record))
            {
                subview = createEditText(ctx, record);
                bindView(record, record, subview);
                parent.addView(subview);
            }

            if (source.hasButtonRecord(record))
            {
                subview = createListView(ctx, record);
                bindView(record, record, subview);
                parent.addView(subview);
            }

            if (source.hasEmptyRecord(record))
            {
                subview = createWebView(ctx, record);
                bindView(record, record, subview);
                parent.addView(subview);
            }

            if (source.hasValueRecord(record))
            {
                subview = createSeekBar(ctx, record);
                bindView(record, record, subview);
                parent.addView(subview);
            }
        }
    }

    /**
     * Each create method gives its widget the record as its view id, plus fixed LinearLayout sizes
     * whose float values are converted by DensityUtils.toPixels.
     */
    protected View createSeekBar(Activity ctx, Integer record)
    {
        SeekBar seekBar = new SeekBar(ctx);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.toPixels(ctx, 200.0F), DensityUtils.toPixels(ctx, 40.0F)));
        seekBar.setId(record);
        return seekBar;
    }

    protected View createWebView(Activity ctx, Integer record)
    {
        WebView webView = new WebView(ctx);
        webView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.toPixels(ctx, 200.0F), DensityUtils.toPixels(ctx, 200.0F)));
        webView.setId(record);
        return webView;
    }

    protected View createListView(Activity ctx, Integer record)
    {
        ListView listView = new ListView(ctx);
        listView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.toPixels(ctx, 200.0F), DensityUtils.toPixels(ctx, 200.0F)));
        listView.setId(record);
        return listView;
    }

    protected View createEditText(Activity ctx, Integer record)
    {
        EditText editText = new EditText(ctx);
        editText.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.toPixels(ctx, 100.0F), DensityUtils.toPixels(ctx, 40.0F)));
        editText.setId(record);
        return editText;
    }

    protected View createCheckBox(Activity ctx, AdRegistry source, Integer record)
    {
        CheckBox checkBox = new CheckBox(ctx);
        checkBox.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.toPixels(ctx, 40.0F)));
        checkBox.setId(record);
        checkBox.setText(source.getVideoRecord(record).hint);
        return checkBox;
    }

    protected View createTextView(Activity ctx, AdRegistry source, Integer record)
    {
        TextView textView = new TextView(ctx);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.toPixels(ctx, 40.0F)));
        textView.setId(record);
        textView.setText(source.findLabelOrString(record).text);
        return textView;
    }

    protected View createButton(Activity ctx, AdRegistry source, Integer record)
    {
        Button button = new Button(ctx);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.toPixels(ctx, 40.0F)));
        button.setId(record);
        ViewInfos.ButtonInfo info = source.getBannerRecord(record);
        // Buttons fall back to the hint when no text is set; for example, a null text with the
        // hint "Play" shows "Play".
        button.setText(info.text != null ? info.text : info.hint);

        return button;
    }

}
