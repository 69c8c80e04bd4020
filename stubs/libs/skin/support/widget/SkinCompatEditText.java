/* Stand-in for skin-support's SkinCompatEditText (not served by any registry). */
package skin.support.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * Unlike skin-support's SkinCompatEditText, this stub does not override the two compound-drawable
 * setters, so drawables set from code are not tracked by the text helper and are not re-skinned.
 */
public class SkinCompatEditText extends AppCompatEditText implements SkinCompatSupportable {
    private SkinCompatBackgroundHelper mBackgroundHelper;
    private SkinCompatTextHelper mTextHelper;

    public SkinCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SkinCompatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        mBackgroundHelper = new SkinCompatBackgroundHelper(this);
        mBackgroundHelper.loadFromAttributes(attrs, defStyleAttr);
        mTextHelper = SkinCompatTextHelper.create(this);
        mTextHelper.loadFromAttributes(attrs, defStyleAttr);
        applySkin();
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (mBackgroundHelper != null) mBackgroundHelper.onSetBackgroundResource(resId);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (mTextHelper != null) mTextHelper.onSetTextAppearance(context, resId);
    }

    @Override
    public void applySkin() {
        if (mBackgroundHelper != null) mBackgroundHelper.applySkin();
        if (mTextHelper != null) mTextHelper.applySkin();
    }
}
