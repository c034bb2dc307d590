/*
 * Holds one Renderer fixed at construction; Animation.init reads it from here.
 */
package unnamed;

public class RendererHolder {

    private Renderer renderer;

    public RendererHolder(Renderer renderer) {
        this.renderer = renderer;
    }

    public Renderer getRenderer() {
        return renderer;
    }
}
