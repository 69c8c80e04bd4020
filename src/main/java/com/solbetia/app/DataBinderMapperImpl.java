/*
 * Picks the generated data-binding class for an inflated layout. A static table turns each known
 * layout resource id into a small key, and getDataBinder switches on that key. It checks that the
 * root view's tag names the expected layout variant and builds the matching binding, or throws
 * when the tag is missing or differs. Layouts missing from the table give null instead of an
 * error. collectDependencies names one further mapper from the base-adapters library. The static
 * initializer fills the table before any lookup can run.
 */
package com.solbetia.app;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.solbetia.xcfd.binding.ArticleItemBinding;
import com.solbetia.xcfd.binding.BonusTransactionDepositItemBinding;
import com.solbetia.xcfd.binding.BonusTransactionItemBinding;
import com.solbetia.xcfd.binding.BonusTransactionItemBinding2;
import com.solbetia.xcfd.binding.CommentItemBinding;
import com.solbetia.xcfd.binding.CompetitionUserBinding;
import com.solbetia.xcfd.binding.ExperienceIncomeBinding;
import com.solbetia.xcfd.binding.GiftOrderDetailBinding;
import com.solbetia.xcfd.binding.InviteItemBinding;
import com.solbetia.xcfd.binding.InviteUserItemBinding;
import com.solbetia.xcfd.binding.OrderItemBinding;
import com.solbetia.xcfd.binding.QuizItemBindingImpl;
import com.solbetia.xcfd.binding.UserInfoBinding;
import com.solbetia.xcfd.binding.VarietyBinding;
import com.solbetia.xcfd.binding.VideoBindingImpl;
import com.solbetia.xcfd.binding.VideoItemBinding;
import com.solbetia.xcfd.binding.WithdrawNotesItemBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Layout resource id to a small internal key from 1 to 18; an unknown layout reads back as 0,
     * which the binder methods treat as "not ours".
     */
    private static final SparseIntArray layoutIds = new SparseIntArray(18);

    /**
     * Binds a single-root layout in three steps: look up the key, check the tag, build the
     * binding. For example, R.layout.item_video_list maps to 9, so a view tagged
     * "layout/item_video_list_0" gets a VideoItemBinding. Any other tag on that view throws
     * IllegalArgumentException, and the message carries the received tag. An unknown layout
     * returns null without the view ever being read.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int mappedId = layoutIds.get(layoutId);
        // The tag is checked only for known layouts, so an untagged view of an unknown layout
        // returns null rather than throwing.
        if (mappedId > 0) {
            Object tag = view.getTag();
            // For a registered layout a missing tag is an error, not a miss: this throws, so a
            // registered layout never yields null from here.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts exactly one tag string, the layout name wrapped as
            // "layout/<name>_0", compared with equals. Renaming a layout therefore needs its table
            // entry, its case and this string changed together.
            switch (mappedId) {
                case 1:
                    if ("layout/bonus_transaction_detail_activity_head_0".equals(tag)) {
                        return new BonusTransactionItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bonus_transaction_detail_activity_head is invalid. Received: " + tag);
                case 2:
                    if ("layout/bonus_transaction_detail_activity_item_0".equals(tag)) {
                        return new BonusTransactionDepositItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bonus_transaction_detail_activity_item is invalid. Received: " + tag);
                case 3:
                    if ("layout/bonus_transaction_fragment_item_0".equals(tag)) {
                        return new InviteItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for bonus_transaction_fragment_item is invalid. Received: " + tag);
                case 4:
                    if ("layout/deal_activity_trade_item_0".equals(tag)) {
                        return new OrderItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for deal_activity_trade_item is invalid. Received: " + tag);
                case 5:
                    if ("layout/gift_order_detail_activity_0".equals(tag)) {
                        return new GiftOrderDetailBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for gift_order_detail_activity is invalid. Received: " + tag);
                case 6:
                    if ("layout/invited_fragment_item_0".equals(tag)) {
                        return new InviteUserItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for invited_fragment_item is invalid. Received: " + tag);
                case 7:
                    if ("layout/invited_fragment_item_head_0".equals(tag)) {
                        return new BonusTransactionItemBinding2(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for invited_fragment_item_head is invalid. Received: " + tag);
                case 8:
                    if ("layout/item_video_comment_0".equals(tag)) {
                        return new CommentItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_video_comment is invalid. Received: " + tag);
                case 9:
                    if ("layout/item_video_list_0".equals(tag)) {
                        return new VideoItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for item_video_list is invalid. Received: " + tag);
                case 10:
                    if ("layout/market_perspective_item_0".equals(tag)) {
                        return new ArticleItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for market_perspective_item is invalid. Received: " + tag);
                case 11:
                    if ("layout/perfect_info_task_activity_0".equals(tag)) {
                        return new UserInfoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for perfect_info_task_activity is invalid. Received: " + tag);
                case 12:
                    if ("layout/perfect_info_task_view1_0".equals(tag)) {
                        return new ExperienceIncomeBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for perfect_info_task_view1 is invalid. Received: " + tag);
                case 13:
                    if ("layout/perfect_info_task_view2_0".equals(tag)) {
                        return new VarietyBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for perfect_info_task_view2 is invalid. Received: " + tag);
                case 14:
                    if ("layout/quiz_history_item_0".equals(tag)) {
                        return new QuizItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for quiz_history_item is invalid. Received: " + tag);
                case 15:
                    if ("layout/video_recommend_item_0".equals(tag)) {
                        return new VideoBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for video_recommend_item is invalid. Received: " + tag);
                case 16:
                    if ("layout/withdraw_share_activity_0".equals(tag)) {
                        return new WithdrawNotesItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for withdraw_share_activity is invalid. Received: " + tag);
                case 17:
                    if ("layout/competition_info_head_0".equals(tag)) {
                        // Keys 17 and 18 build the same binding class. The third constructor
                        // argument, 6 here and 14 for key 18, is the only difference between the
                        // two calls.
                        return new CompetitionUserBinding(bindingComponent, view, 6);
                    }
                    throw new IllegalArgumentException("The tag for competition_info_head is invalid. Received: " + tag);
                case 18:
                    if ("layout/item_competition_info_0".equals(tag)) {
                        return new CompetitionUserBinding(bindingComponent, view, 14);
                    }
                    throw new IllegalArgumentException("The tag for item_competition_info is invalid. Received: " + tag);
            }
        }
        // Reached only for layout ids absent from the table. Keys run from 1 to 18 with no gaps,
        // and every case either returns or throws.
        return null;
    }

    /**
     * Multi-root layouts never get a binding from this mapper. The result is null when the array
     * is null or empty, when the layout is unknown, or when the first view has a tag. Only a
     * registered layout whose first view has no tag throws.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
        if (view == null || view.length == 0) {
            return null;
        }
        // Only view[0] is inspected; the other views in the array are never read.
        if (layoutIds.get(layoutId) <= 0 || view[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Each call returns a new one-element list holding a fresh instance of the base-adapters
        // library's mapper.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    static {
        // The key given to a layout must match the case in getDataBinder that tests that layout's
        // tag. If they differ, every view of that layout fails the tag check and throws. For
        // example, giving item_video_list key 8 would compare its tag against
        // "layout/item_video_comment_0".
        layoutIds.put(R.layout.bonus_transaction_detail_activity_head, 1);
        layoutIds.put(R.layout.bonus_transaction_detail_activity_item, 2);
        layoutIds.put(R.layout.bonus_transaction_fragment_item, 3);
        layoutIds.put(R.layout.deal_activity_trade_item, 4);
        layoutIds.put(R.layout.gift_order_detail_activity, 5);
        layoutIds.put(R.layout.invited_fragment_item, 6);
        layoutIds.put(R.layout.invited_fragment_item_head, 7);
        layoutIds.put(R.layout.item_video_comment, 8);
        layoutIds.put(R.layout.item_video_list, 9);
        layoutIds.put(R.layout.market_perspective_item, 10);
        layoutIds.put(R.layout.perfect_info_task_activity, 11);
        layoutIds.put(R.layout.perfect_info_task_view1, 12);
        layoutIds.put(R.layout.perfect_info_task_view2, 13);
        layoutIds.put(R.layout.quiz_history_item, 14);
        layoutIds.put(R.layout.video_recommend_item, 15);
        layoutIds.put(R.layout.withdraw_share_activity, 16);
        layoutIds.put(R.layout.competition_info_head, 17);
        layoutIds.put(R.layout.item_competition_info, 18);
    }
}
