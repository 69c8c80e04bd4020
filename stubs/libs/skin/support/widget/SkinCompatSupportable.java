/* Stand-in for skin-support's SkinCompatSupportable (not served by any registry). */
package skin.support.widget;

/** Views and activities that re-read their skinned colours and drawables when the skin changes. */
public interface SkinCompatSupportable {
    void applySkin();
}
