package unnamed;

public interface RenderCallback {
    void onRender(RenderTarget target);
}
