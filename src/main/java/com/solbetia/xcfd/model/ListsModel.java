/*
 * Container for list wrappers. The top-level field holds products, and each inner class wraps one
 * list under its response key. Every inner class is non-static, so each instance needs an
 * enclosing ListsModel. ProductsList and CompetitionsList also extend BaseModel.
 */
package com.solbetia.xcfd.model;

import android.support.annotation.Nullable;

import java.util.List;

@SuppressWarnings("unused")
public class ListsModel {

    public List<ProductModel> products;

    public class ProductsList extends BaseModel {
        /**
         * Nullable here and in OrderList, MasterOrderList and TradingCompetitionUserList, so check
         * for null before iterating.
         */
        @Nullable
        public List<ProductModel> products;
    }

    public class CompetitionsList extends BaseModel {
        public List<TradingCompetitionModel> trading_competitions;
    }

    public class OrderList {
        @Nullable
        public List<OrderModel> orders;
    }

    /**
     * Same shape as OrderList, and both read the orders key.
     */
    public class MasterOrderList {
        @Nullable
        public List<OrderModel> orders;
    }

    public class TradeProductList {
        public List<ProductTradeModel> products;
    }

    public class UserOrderList {
        public List<UserOrderModel> orders;
    }

    /**
     * UserList, UserRankList and UserFollowList share one shape, a users list of UserModel.
     */
    public class UserList {
        public List<UserModel> users;
    }

    public class User {
        public UserModel user;
    }

    public class UserRankList {
        public List<UserModel> users;
    }


    public class SysMsgList {
        public List<SysNotifyModel> notifications;
    }

    public class MsgList {
        public List<MsgModel> messages;
    }

    public class MsgConvrList {
        public List<MsgConvrModel> messages;
    }

    public class UserFollowList {
        public List<UserModel> users;
    }

    public class TradingCompetitionUserList {
        @Nullable
        public List<TradingCompetitionUserModel> trading_competition_users;
    }

    public class GiftList {
        public List<GiftModel> gifts;
    }

    public class GiftOrders {
        public List<GiftOrderModel> gift_orders;
    }

    public class QuizList {
        public List<QuizModel> quizzes;
    }

    public class QuizItemList {
        public List<QuizItemModel> quiz_items;
    }

    public class BonusTransactionDepositList {
        public List<BonusTransactionDepositModel> deposits;
    }
}
