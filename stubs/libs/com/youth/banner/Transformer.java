/* Stand-in for Banner's com.youth.banner.Transformer and its page transformers (not served by any registry). */
package com.youth.banner;

import android.support.v4.view.ViewPager.PageTransformer;
import android.view.View;

public class Transformer {
    public static final Class<? extends PageTransformer> Default = DefaultTransformer.class,
            Accordion = AccordionTransformer.class,
            BackgroundToForeground = BackgroundToForegroundTransformer.class,
            ForegroundToBackground = ForegroundToBackgroundTransformer.class,
            DepthPage = DepthPageTransformer.class,
            FlipHorizontal = FlipHorizontalTransformer.class,
            FlipVertical = FlipVerticalTransformer.class,
            RotateDown = RotateDownTransformer.class,
            RotateUp = RotateUpTransformer.class,
            ScaleInOut = ScaleInOutTransformer.class,
            Stack = StackTransformer.class,
            Tablet = TabletTransformer.class,
            ZoomIn = ZoomInTransformer.class,
            ZoomOut = ZoomOutTransformer.class,
            ZoomOutSlide = ZoomOutSlideTransformer.class;

    /** x is the page offset clamped to -1..1 (0 = centred); each effect is identity at 0. */
    abstract static class Base implements PageTransformer {
        @Override
        public void transformPage(View p, float position) {
            // Clamping leaves off-screen pages in their x=±1 pose, whereas the library's base
            // transformer hides pages at or beyond ±1 by setting their alpha to 0.
            apply(p, Math.max(-1f, Math.min(1f, position)), p.getWidth(), p.getHeight());
        }

        abstract void apply(View p, float x, int w, int h);

        static void scale(View p, float s) {
            p.setScaleX(s);
            p.setScaleY(s);
        }
    }

    public static class DefaultTransformer extends Base {
        void apply(View p, float x, int w, int h) {
        }
    }

    public static class AccordionTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            p.setPivotX(x < 0 ? 0 : w);
            p.setScaleX(1 - Math.abs(x));
        }
    }

    public static class BackgroundToForegroundTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            scale(p, x > 0 ? 1 - x / 2 : 1);
        }
    }

    public static class ForegroundToBackgroundTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            scale(p, x < 0 ? 1 + x / 2 : 1);
        }
    }

    public static class DepthPageTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            float d = Math.max(0, x);
            p.setAlpha(1 - d);
            p.setTranslationX(-w * d);
            scale(p, 1 - d / 4);
        }
    }

    public static class FlipHorizontalTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            p.setRotationY(180 * x);
            p.setAlpha(Math.abs(x) < 0.5f ? 1 : 0);
        }
    }

    public static class FlipVerticalTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            p.setRotationX(-180 * x);
            p.setAlpha(Math.abs(x) < 0.5f ? 1 : 0);
        }
    }

    public static class RotateDownTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            p.setPivotX(w / 2f);
            p.setPivotY(h);
            p.setRotation(15 * x);
        }
    }

    public static class RotateUpTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            p.setPivotX(w / 2f);
            p.setPivotY(0);
            p.setRotation(-15 * x);
        }
    }

    public static class ScaleInOutTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            p.setPivotX(x < 0 ? 0 : w);
            p.setPivotY(h / 2f);
            scale(p, 1 - Math.abs(x));
        }
    }

    public static class StackTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            p.setTranslationX(x < 0 ? 0 : -w * x);
        }
    }

    public static class TabletTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            p.setPivotX(x < 0 ? w : 0);
            p.setRotationY(-30 * x);
        }
    }

    public static class ZoomInTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            scale(p, 1 - Math.abs(x));
            p.setAlpha(1 - Math.abs(x));
        }
    }

    public static class ZoomOutTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            scale(p, 1 + Math.abs(x));
            p.setAlpha(1 - Math.abs(x));
        }
    }

    public static class ZoomOutSlideTransformer extends Base {
        void apply(View p, float x, int w, int h) {
            float s = Math.max(0.85f, 1 - Math.abs(x));
            scale(p, s);
            p.setAlpha(0.5f + (s - 0.85f) / 0.3f);
        }
    }
}
