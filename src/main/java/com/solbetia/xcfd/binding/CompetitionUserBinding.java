/*
 * Hand-written data binding that shows one competition player in either of two layouts. The
 * layout's variable id is fixed at construction, and setVariable stores the player and requests a
 * rebind. executeBindings later writes the avatar, name, ranking and result straight into views
 * found by id, with "- -" for anything missing.
 */
package com.solbetia.xcfd.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbetia.app.R;
import com.solbetia.xcfd.model.TradingCompetitionUserModel;
import com.solbetia.xcfd.model.UserModel;
import com.solbetia.xcfd.util.ImageLoader2;
import com.solbetia.xcfd.util.NumberFormatUtil;

/** Binds one competition player (avatar, name, ranking, result) for competition_info_head (variable 6) and item_competition_info (variable 14). */
public class CompetitionUserBinding extends ViewDataBinding {
    /**
     * Only this id is accepted by setVariable; it differs by layout, as the class comment lists.
     */
    private final int variableId;
    private TradingCompetitionUserModel player;
    /**
     * Starts true, so the first pass binds even before a player is set.
     */
    private boolean dirty = true;

    public CompetitionUserBinding(DataBindingComponent bindingComponent, View root, int variableId) {
        super(bindingComponent, root, 0);
        this.variableId = variableId;
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
        dirty = true;
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return dirty;
    }

    @Override
    public boolean setVariable(int id, Object value) {
        if (id != variableId) return false;
        player = (TradingCompetitionUserModel) value;
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, since zero local fields go to super, so field changes
        // never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        dirty = false;
        View root = getRoot();
        UserModel user = player == null ? null : player.user;
        ImageView avatar = root.findViewById(R.id.iv_avatar);
        // The layouts name the avatar view differently; iv_avatar is tried first, then user_icon.
        ImageLoader2.loadAvatar(root.getContext(), user == null ? null : user.avatar_url, avatar != null ? avatar : root.findViewById(R.id.user_icon));
        ((TextView) root.findViewById(R.id.tv_name)).setText(user == null ? "- -" : user.name);
        ((TextView) root.findViewById(R.id.tv_ranking)).setText(player == null || player.ranking <= 0 ? "- -" : String.valueOf(player.ranking));
        ((TextView) root.findViewById(R.id.tv_trading_value)).setText(player == null ? "- -" : NumberFormatUtil.formatPercentFixed(2, player.trading_value));
    }
}
