/*
 * Draws a single line of text from glyph sheets described by a GlyphMap. init binds the sheets to
 * the renderer. Each setRenderer call then measures the text, positions it by the current
 * alignment and draws every glyph left to right. A glyph's width comes from the fixed character
 * height and the aspect ratios of its image and rect. Characters with no bound sheet are skipped
 * in both measuring and drawing.
 */
package unnamed;

public class BitmapText extends Animation implements Alignment {

    private int align;
    private int valign;

    private double charHeight;
    private double scale;
    private double spacing;

    private GlyphMap font;
    private String text;

    /**
     * Defaults to left/top alignment, a character height of 20, scale 1 and a 2-unit gap.
     */
    public BitmapText(GlyphMap font) {
        super();

        this.align = Alignment.ALIGN_LEFT;
        this.valign = Alignment.ALIGN_TOP;

        this.charHeight = 20;
        this.scale = 1;
        this.spacing = 2;

        this.font = font;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void init(RendererHolder rendererHolder, int width, int height, int refTime) {
        super.init(rendererHolder, width, height, refTime);

        // Must run before drawing, or getIndex returns -1 and every character is skipped. The
        // returned boolean is ignored.
        font.bindSheets( rendererHolder.getRenderer() );
    }

    @Override
    public void update(int elapsed) {
        super.update(elapsed);
    }

    @Override
    public void setRenderer(Renderer r) {
        super.setRenderer(r);

        // With no text nothing is drawn, but super.setRenderer has already run.
        if( text == null ) {
            return;
        }

        double x = 0;
        double y = 0;
        // Measured first so that right or centre alignment can offset x. For a renderer width of
        // 800 and w 300, right gives x = 500 and centre gives x = 250.
        double w = measureWidth( r );

        switch( align ) {
            case Alignment.ALIGN_LEFT:
                break;
            case Alignment.ALIGN_RIGHT:
                x = r.getWidth() - w;
                break;
            case Alignment.ALIGN_CENTER_HORIZONTAL:
                x = (r.getWidth() - w) / 2;
                break;
        }

        switch( valign ) {
            case Alignment.ALIGN_TOP:
                break;
            case Alignment.ALIGN_CENTER_VERTICAL:
                // Only charHeight is used, because the text is laid out as one line.
                y = (r.getHeight() - charHeight) / 2;
                break;
            case Alignment.ALIGN_BOTTOM:
                y = r.getHeight() - charHeight;
                break;
        }

        for( int i = 0; i < text.length(); i++ ) {
            Character c = text.charAt(i);
            int index = font.getIndex(c);
            if (index >= 0) {
                FloatRect r2 = font.getRect(c);

                double cx = charWidth( r, c, index );

                // scale is passed to the renderer only. Layout, the x advance and measureWidth all
                // ignore it.
                r.drawImageRegion(index, x, y, cx, charHeight, r2, scale);
                x += cx + spacing;
            }
        }


    }

    private double measureWidth(Renderer r) {

        double w = 0;

        for( int i = 0; i < text.length(); i++ ) {
            Character c = text.charAt(i);
            int index = font.getIndex(c);
            if( index >= 0 ) {
                w += charWidth( r, c, index ) + spacing;
            }
        }

        if( w > 0 ) {
            // Removes the gap after the last glyph. Three glyphs 30 wide give 3 × 32 - 2 = 94.
            w -= spacing;
        }

        return w;
    }

    private double charWidth( Renderer r, Character c, int index ) {
        FloatRect r2 = font.getRect( c );
        Size d = r.getSize( index );
        // Width is charHeight × (image width / height) × (rect width / height). For a height of
        // 20, a 512×512 image and a 0.05×0.1 rect, that is 20 × 1 × 0.5 = 10.
        return charHeight * (double)d.width * (double)r2.getWidth() / (double)(d.height * r2.getHeight());
    }

    public void setCharHeight(double charHeight) {
        this.charHeight = charHeight;
    }

    @Override
    public void setHorizontalAlignment(int horizontalAlignment) {
        this.align = horizontalAlignment;
    }

    @Override
    public void setVerticalAlignment(int verticalAlignment) {
        this.valign = verticalAlignment;
    }

}
