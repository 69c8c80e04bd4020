package com.solbetia.xcfd.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.solbetia.app.R;

import java.util.ArrayList;
import java.util.List;

import skin.support.widget.SkinCompatLinearLayout;

/**
 * 封装RadioGroup，只能有一个子项被选中
 *
 */

public class NestedRadioGroup extends SkinCompatLinearLayout {

    // holds the checked id; the selection is empty by default
    private int checkedId = View.NO_ID;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener childCheckListener;
    // when true, childCheckListener discards events
    private boolean suppressCheck = false;
    // listener to react to user selection change
    private NestedRadioGroup.OnCheckedChangeListener checkedChangeListener;
    // tracks the child hierarchy change to detect child reused and setup child
    private NestedRadioGroup.ChildChangeListener hierarchyListener;
    // orientation of this layout, read from the XML attributes
    private int orientation;

    public NestedRadioGroup(Context context) {
        super(context);
        init();
    }

    public NestedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        // retrieve the orientation requested in the XML layout file
        TypedArray attributes = context.obtainStyledAttributes(
                attrs, R.styleable.NestedRadioGroup);
        // Index 0 of R.styleable.NestedRadioGroup. A missing value gives 1, which is
        // LinearLayout.VERTICAL. The one-argument constructor leaves it at 0, which is horizontal.
        orientation = attributes.getInt(0,1);
        attributes.recycle();
        init();
    }

    private void init(){
        checkedId = View.NO_ID;
        setOrientation(orientation);
        this.childCheckListener = new ButtonCheckListener();
        hierarchyListener = new ChildChangeListener();
        // Registers on the superclass directly, because the override below only stores a delegate
        // and would never install this listener.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * A caller's listener is chained after the internal one instead of replacing it, so new
     * children still get wired.
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // the user listener is delegated to our hierarchy listener
        this.hierarchyListener.delegate = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != View.NO_ID) {
            suppressCheck = true;
            setButtonChecked(checkedId, true);
            suppressCheck = false;
            setCheckedId(checkedId);
        }
    }

    /**
     * Runs before super.addView, so findViewById only sees buttons already in the group. Each
     * pre-checked button unchecks the previous selection, so the last checked button wins.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        List<CompoundButton> compoundButtons = findCompoundButtons(child);
        if(null != compoundButtons){
            for(CompoundButton compoundButton : compoundButtons){
                if (compoundButton.isChecked()) {
                    // Unchecking the old button fires its own listener; the flag makes
                    // ButtonCheckListener ignore that call.
                    suppressCheck = true;
                    if (checkedId != View.NO_ID) {
                        setButtonChecked(checkedId, false);
                    }
                    suppressCheck = false;
                    setCheckedId(compoundButton.getId());
                }
            }
        }

        super.addView(child, index, params);
    }

    /**
     * <p>Records the identifier of the checked radio button and notifies
     * the registered listener.</p>
     *
     * @param id the unique id of the checked radio button in this group
     *
     * @see #getCheckedRadioButtonId()
     */
    private void setCheckedId(int id) {
        // Notifies even when the id is unchanged.
        checkedId = id;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, checkedId);
        }
    }

    /**
     * findViewById searches the whole subtree, so nested buttons are found. An id that resolves to
     * another view type is ignored.
     */
    private void setButtonChecked(int checkedId, boolean checked) {
        View checkedView = findViewById(checkedId);
        if (checkedView != null && checkedView instanceof CompoundButton) {
            ((CompoundButton) checkedView).setChecked(checked);
        }
    }

    /**
     * <p>Returns the identifier of the selected radio button in this group.
     * Upon empty selection, the returned value is -1.</p>
     *
     * @return the unique id of the selected radio button in this group
     *
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * <p>Register a callback to be invoked when the checked radio button
     * changed in this group.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(NestedRadioGroup.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public NestedRadioGroup.GroupLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new NestedRadioGroup.GroupLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof NestedRadioGroup.GroupLayoutParams;
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new NestedRadioGroup.GroupLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return NestedRadioGroup.class.getName();
    }

    /**
     * Any state change not made by the group itself makes the changed button the new selection.
     */
    private class ButtonCheckListener implements CompoundButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressCheck) {
                return;
            }
            // Unchecking the previous button re-enters this method; the flag turns that nested
            // call into a no-op.
            suppressCheck = true;
            if (checkedId != View.NO_ID) {
                setButtonChecked(checkedId, false);
            }
            suppressCheck = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }

    }

    /**
     * Hierarchy events only arrive for direct children, so buttons nested inside a child are wired
     * when that child is added. Buttons put into an already attached child later get no listener.
     */
    private class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener{

        private ViewGroup.OnHierarchyChangeListener delegate;

        @Override
        public void onChildViewAdded(View parent, View child) {
            List<CompoundButton> compoundButtons = findCompoundButtons(child);

            if(null != compoundButtons && compoundButtons.size() > 0){
                for(CompoundButton compoundButton : compoundButtons){
                    if((parent == NestedRadioGroup.this) && (compoundButton instanceof CompoundButton)) {
                        int id = compoundButton.getId();

                        // the user didn't specify a specific id, generate one on-the-fly
                        // in Api 17, use generateViewId instead
                        if (id == View.NO_ID && Build.VERSION.SDK_INT >= 17) {
                            id = View.generateViewId();
                            compoundButton.setId(id);
                        }
                        // Replaces any checked-change listener the button already had.
                        compoundButton.setOnCheckedChangeListener(childCheckListener);
                    }
                }
            }



            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            List<CompoundButton> compoundButtons = findCompoundButtons(child);

            if(null != compoundButtons && compoundButtons.size() > 0){
                for(CompoundButton compoundButton : compoundButtons){
                    if ((parent == NestedRadioGroup.this) && (compoundButton instanceof CompoundButton)) {
                        // Detaches so that a removed button no longer changes this group's
                        // selection.
                        compoundButton.setOnCheckedChangeListener(null);
                    }
                }
            }



            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    public static class GroupLayoutParams extends LinearLayout.LayoutParams {
        public GroupLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public GroupLayoutParams(int w, int h) {
            super(w, h);
        }

        @Override
        protected void setBaseAttributes(TypedArray a,
                                         int widthAttr, int heightAttr) {

            // A missing layout_width or layout_height falls back to WRAP_CONTENT instead of making
            // inflation fail.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    /**
     * Depth-first list of every CompoundButton in v's subtree, v included. Returns null, not an
     * empty list, when there is none. The content of a CompoundButton is not searched.
     */
    private List<CompoundButton> findCompoundButtons(View v){
        List<CompoundButton> butList = null;
        if(v instanceof CompoundButton){
            butList = new ArrayList<>();
            butList.add((CompoundButton) v);
        }else if(v instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) v;
            for(int ix = 0; ix < viewGroup.getChildCount(); ix ++){
                List<CompoundButton> butLi = findCompoundButtons(viewGroup.getChildAt(ix));

                if(null != butLi) {
                    if (butList == null) {
                        butList = new ArrayList<>();
                    }
                    butList.addAll(butLi);
                }
            }
        }

        return butList;
    }

    /**
     * <p>Interface definition for a callback to be invoked when the checked
     * radio button changed in this group.</p>
     */
    public static interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked radio button has changed.</p>
         *
         * @param group the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged(NestedRadioGroup group, int checkedId);
    }
}
